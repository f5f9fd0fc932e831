/*
 * Builds a small link file that points to a progressive URL in place of a book's contents,
 * registers it with the bookend server, and returns the record it registered. process first
 * settles on the source contents ID and fetches the owner's record for it. createContentsInfo maps
 * the source file type to a progressive type and merges option metadata over the server's
 * metadata. The progressive type then picks one of two paths: a plain link file whose own hash
 * becomes the contents ID, or a server-issued key whose key ID becomes the contents ID before the
 * link file is encrypted with it. Size and CRC are read from the finished output, so they must
 * come after the file is written.
 */
package net.calmera.bookend.progressive;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.ContentsID;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.OwnerContentsInfo;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.link.LinkFileUtil;
import net.calmera.bookend.server.BookendHttpClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * progressive_urlパラメータが指定された場合の処理。
 *
 */
public class ProgressiveProcessor {
    private static Logger _log = LogManager.getLogger(ProgressiveProcessor.class);
    
    /**
     * progressive_url指定時の実行エントリーポイント。
     * 
     * @param encOptions
     * @return
     * @throws Exception
     */
    public static ContentsInfo process(EncryptorOption encOptions) throws Exception {
        // This is the source contents ID unless an input file is given. The owner lookup, the
        // progressive ID field and the thumbnail fetch all refer to it, never to the new contents
        // ID set in the switch below.
        String contentsId = encOptions.getKeyID();
        String progressiveUrl = encOptions.getProgressiveUrl();
        File inputFile = encOptions.getInput();
        File outputFile = encOptions.getOutput();
        File thumbFile = encOptions.getThumb();
        
        _log.info("progressiveUrl = " + progressiveUrl);
        _log.info("inputFile = " + inputFile);
        _log.info("outputFile = " + outputFile);
        _log.info("thumbFile = " + thumbFile);
        
        ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(encOptions);
        
        // A given input file overrides the key ID option: the contents ID is computed from the
        // file itself, using the file type option.
        if (inputFile != null) {
            // input=指定で直接読み込み可能なファイルの場合
            contentsId = ContentsID.getContentsID(encOptions.getFileType(), inputFile);
        }
        
        _log.info("targetContentsId = " + contentsId);
        // The owner record's file type decides the progressive type in createContentsInfo, which
        // throws IllegalArgumentException for any type other than the two it maps.
        OwnerContentsInfo ownerContentsInfo = BookendHttpClient.getOwnerContentsInfo(serverInfo, contentsId, BookendHttpClient.GetOwnerContentsInfoType.INFO);

        // progressive対象ファイルのコンテンツ情報セッティング
        ContentsInfo progressiveContentsInfo = createContentsInfo(ownerContentsInfo, encOptions);
        // The source ID and the URL are stored separately from the record's own contents ID, which
        // is only set inside the switch below.
        progressiveContentsInfo.set_progressiveContentsID(contentsId);
        progressiveContentsInfo.set_progressiveUrl(progressiveUrl);
        
        // progressiveリンク生成
        switch (progressiveContentsInfo.get_fileType()) {
        // The link file must be written before hashing, because the contents ID is the plain hash
        // of outputFile. The server is told about the non-DRM contents under that ID, with the
        // source ID passed alongside.
        case ContentsFileType.TYPE_EPUBS:
            // 非暗号化の場合、CIDは非暗号化時点のハッシュを設定する
            outputProgressiveDistributionFile(outputFile, progressiveContentsInfo, encOptions);
            String dlContentsID = ContentsID.getContentsID_PLAIN(outputFile);
            _log.info("contentsID = " + dlContentsID);
            progressiveContentsInfo.set_contentsID(dlContentsID);
            BookendHttpClient.setNonDRMContents(serverInfo, dlContentsID, progressiveContentsInfo, contentsId);
            break;
        case ContentsFileType.TYPE_KREPUBS:
            // 暗号化の場合、鍵発行してキーIDをCIDに設定し、暗号化
            MediaKey mediaKey = BookendHttpClient.generateKey(serverInfo, progressiveContentsInfo, null, null, encOptions.getPricePlan(), encOptions.getOwnerID(), 0, contentsId);
            progressiveContentsInfo.set_contentsID(mediaKey.getKeyID());
            outputEncryptedProgressiveDistributionFile(mediaKey, outputFile, progressiveContentsInfo, encOptions);
            break;
        // createContentsInfo only ever sets the two types above, so this branch is reached only if
        // that mapping gains another type.
        default:
            throw new IllegalArgumentException("invalid file type:" + progressiveContentsInfo.get_fileType());
        }
        
        // サイズ、CRC、取得済み
        progressiveContentsInfo.set_fileSize(outputFile.length());
        // Size and CRC describe the final output, encrypted or not, and are registered under the
        // contents ID chosen in the switch.
        progressiveContentsInfo.set_crc32(EncryptorUtil.getCRC32(outputFile));
        BookendHttpClient.setContentsInfo(serverInfo, progressiveContentsInfo.get_contentsID(), progressiveContentsInfo, encOptions.getViewerType());
        
        // The thumbnail is best effort: any exception here is logged at debug level and the method
        // still returns the registered record.
        try {
            // An existing thumbnail file is left as it is; otherwise it is downloaded for the
            // source contents ID.
            if (!thumbFile.exists()) {
                // 元ファイルのthumbnailが存在しない場合はbookendから取得
                BookendHttpClient.getContentsFile(serverInfo, contentsId, 2, thumbFile);
            }
        }
        catch (Exception e) {
            // やはり元ファイルにサムネイルが無い場合など、エラーになったら成功扱いにする
            _log.debug("get thumbnail file from S3 failed.", e);
        }
        
        return progressiveContentsInfo;
    }
    
    //
    // private
    //
    
    /**
     * progressive指定されたファイルのContentsInfo作成
     * 
     * @param ownerContentsInfo
     * @param encOptions
     * @return
     * @throws IllegalArgumentException
     * @throws IOException
     */
    private static ContentsInfo createContentsInfo(OwnerContentsInfo ownerContentsInfo, EncryptorOption encOptions) throws IllegalArgumentException, IOException {
        // Product flag, page count and original file name always come from the owner record, while
        // the text fields prefer the options. The file path is the absolute path of the final
        // output, even though the encrypted path first writes the link file to a temp file.
        ContentsInfo contentsInfo = new ContentsInfo();
        
        // 元ファイルの種別からprogressive先のファイル種別（非暗号化/暗号化）を決定
        switch (ownerContentsInfo.getFileType()) {
        case ContentsFileType.TYPE_EPUB:
            contentsInfo.set_fileType(ContentsFileType.TYPE_EPUBS);
            break;
        case ContentsFileType.TYPE_KREPUB:
            contentsInfo.set_fileType(ContentsFileType.TYPE_KREPUBS);
            break;
        default:
            throw new IllegalArgumentException("invalid file type:" + ownerContentsInfo.getFileType());
        }
        
        // 情報取得関連
        contentsInfo.set_title(encOptions.getTitle());
        // Only a zero-length option falls back to the owner value. A title option "" with owner
        // title "Intro" gives "Intro", while a title option of " " is kept as " ".
        if (encOptions.getTitle().length() == 0) {
            contentsInfo.set_title(ownerContentsInfo.getTitle());
        }
        contentsInfo.set_author(encOptions.getAuthor());
        if (encOptions.getAuthor().length() == 0) {
            contentsInfo.set_author(ownerContentsInfo.getAuthor());
        }
        contentsInfo.set_keywords(encOptions.getKeywords());
        if (encOptions.getKeywords().length() == 0) {
            contentsInfo.set_keywords(ownerContentsInfo.getKeywords());
        }
        
        contentsInfo.set_product(ownerContentsInfo.isProduct());
        contentsInfo.set_pageCount(ownerContentsInfo.getPageCount());
        contentsInfo.set_originalFileName(ownerContentsInfo.getOriginalFileName());
        
        contentsInfo.set_distributorName(encOptions.getDistributorName());
        if (encOptions.getDistributorName().length() == 0) {
            contentsInfo.set_distributorName(ownerContentsInfo.getDistributorName());
        }
        contentsInfo.set_distributorURL(encOptions.getDistributorURL());
        if (encOptions.getDistributorURL().length() == 0) {
            contentsInfo.set_distributorURL(ownerContentsInfo.getDistributorUrl());
        }
        
        // ファイルパス情報
        contentsInfo.set_filePath(encOptions.getOutput().getAbsolutePath());
        
        return contentsInfo;
    }
    
    /**
     * progressive配信用非暗号化ファイル（プログレッシブリンクファイル）作成
     * 
     * @param distFile
     * @param contentsInfo
     * @param encOptions
     * @throws IOException
     */
    private static void outputProgressiveDistributionFile(File distFile, ContentsInfo contentsInfo, EncryptorOption encOptions) throws IOException {
        // Both the plain and the encrypted path write the link file here, with the progressive URL
        // from the options and the merged title, author and distributor fields.
        LinkFileUtil.createFile(distFile, 32, encOptions.getProgressiveUrl(),
                contentsInfo.get_title(), contentsInfo.get_author(), contentsInfo.get_distributorName(), contentsInfo.get_distributorURL());
    }
    
    /**
     * progressive配信用暗号化ファイル（プログレッシブリンクファイル）作成
     * 
     * @param mediaKey
     * @param distFile
     * @param contentsInfo
     * @param encOptions
     * @throws Exception
     */
    private static void outputEncryptedProgressiveDistributionFile(MediaKey mediaKey, File distFile, ContentsInfo contentsInfo, EncryptorOption encOptions) throws Exception {
        // The plain link file goes to a temp file and is then encrypted into distFile. The
        // encryption uses a key from mediaKey and is tagged with the owner ID, the key ID and the
        // extension string of the progressive type.
        File tempFile = File.createTempFile("_be", null, null);
        try {
            outputProgressiveDistributionFile(tempFile, contentsInfo, encOptions);
            LinkFileUtil.encryptFile(tempFile, distFile, mediaKey.getKey(16), null,
                    mediaKey.getOwnerID(), mediaKey.getKeyID(), ContentsFileType.toFileExtString(contentsInfo.get_fileType()));
        }
        finally {
            // Runs whether or not encryption throws; the result of delete is ignored.
            tempFile.delete();
        }
    }
}
