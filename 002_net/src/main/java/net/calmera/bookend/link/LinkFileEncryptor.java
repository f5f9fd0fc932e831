/*
 * Encrypts a link ticket file and registers it with a server. encrypt builds a ContentsInfo from
 * the options, falling back to fields in the input ticket. It then gets a key from
 * BookendHttpClient.generateKey, writes the encrypted ticket through LinkFileUtil.encryptFile,
 * records the output's size and CRC32, and sends the info to the server. If any step throws after
 * a key was issued, it asks the server to cancel those contents. In every failure it deletes the
 * output and rethrows.
 */
package net.calmera.bookend.link;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * リンクチケット暗号化
 */
public class LinkFileEncryptor {
    private static Logger _log = LogManager.getLogger(LinkFileEncryptor.class);
    private boolean _debug = false; //debugオプションが有効かどうか
    /**
     * Passed to mediaKey.getKey; LinkFileUtil.encryptFile sizes a generated IV from the length of
     * the array it receives.
     */
    public static int KEY_SIZE = 16;    //キー長は16byte

    public LinkFileEncryptor() {
    }

    /**
     * Returns the same ContentsInfo sent to the server. Its contents ID is the key ID issued by
     * the server, and its size and CRC32 are those of the encrypted output.
     */
    public ContentsInfo encrypt(EncryptorOption option) throws Exception {
        File inputFile = option.getInput();
        File outputFile = option.getOutput();

        //暗号化ファイル削除
        if (outputFile.exists())
            outputFile.delete();

        _log.info("input = \"" + inputFile + "\"");
        _log.info("output = \"" + outputFile + "\"");
        _log.info("encType = " + option.getEncType());

        // Only used here to log a notice.
        _debug = option.getDebug();
        if (_debug)
            _log.info("### debug option enabled ###");

        MediaKey mediaKey = null;
        // Declared before the try, together with mediaKey, so the catch block can use both to
        // cancel on the server.
        ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

        try {
            //コンテンツ情報作成
            ContentsInfo contentsInfo = createContentsInfo(inputFile, option);

            //キー作成
            mediaKey = BookendHttpClient.generateKey(serverInfo, contentsInfo, option.getKey(), option.getKeyID(), option.getPricePlan(), option.getOwnerID());
            // createContentsInfo leaves the contents ID unset, so the server-issued key ID is the
            // only value it gets.
            contentsInfo.set_contentsID(mediaKey.getKeyID());
            // This changes the caller's option object, so the caller sees product cleared whenever
            // the issued price plan is not 1.
            if (option.getProduct() && mediaKey.getPricePlan() != 1)
                option.setProduct(false);


            //暗号化（IVはnullを渡してランダム生成）
            LinkFileUtil.encryptFile(inputFile, outputFile, mediaKey.getKey(KEY_SIZE),
                            null, mediaKey.getOwnerID(), mediaKey.getKeyID(), ContentsFileType.toFileExtString(contentsInfo.get_fileType()));

            //コンテンツ情報設定
            contentsInfo.set_fileSize(outputFile.length());
            // Taken after encryptFile has written the output, so both describe the encrypted file,
            // not the input.
            contentsInfo.set_crc32(EncryptorUtil.getCRC32(outputFile));

            //サーバーにコンテンツ情報をセット
            BookendHttpClient.setContentsInfo(serverInfo, mediaKey.getKeyID(), contentsInfo, option.getViewerType());

            return contentsInfo;
        }
        catch (Exception e) {
            //エラー発生時は暗号化ファイルを削除する
            try {
                // mediaKey is still null when createContentsInfo or generateKey failed; then no
                // server-side contents exist to cancel.
                if (mediaKey != null) {
                    //コンテンツのキャンセル
                    BookendHttpClient.cancelContents(serverInfo, mediaKey.getKeyID());
                }
            }
            catch (Exception e2) {
                // A failed cancel is only logged, so the exception rethrown below is still the
                // original e.
                _log.error(Utility.getStackTraceString(e2));
            }

            // Runs whether or not the output was written; deleting a missing file just returns
            // false.
            outputFile.delete();
            throw e;    //re-throws
        }
    }

    /**
     * Maps the input type to its link counterpart; for example TYPE_MCMS becomes TYPE_KRMCMS. Any
     * other type throws IllegalArgumentException before the input file is read. For text fields,
     * the option value wins, and the ticket's value is used only when the option is empty and the
     * ticket's is not.
     */
    private ContentsInfo createContentsInfo(File inputFile, EncryptorOption option) throws IllegalArgumentException, IOException {
        ContentsInfo contentsInfo = new ContentsInfo();

        switch (option.getFileType()) {
        case ContentsFileType.TYPE_MCMS:
            contentsInfo.set_fileType(ContentsFileType.TYPE_KRMCMS);
            break;
        case ContentsFileType.TYPE_EPUBXFS:
            contentsInfo.set_fileType(ContentsFileType.TYPE_KREPUBXFS);
            break;
        case ContentsFileType.TYPE_SHUNET:
            contentsInfo.set_fileType(ContentsFileType.TYPE_KRSHUNET);
            break;
        default:
            throw new IllegalArgumentException("invalid file type:" + option.getFileType());
        }

        LinkFileData linkFileData = LinkFileUtil.getFileData(inputFile);

        //オプションの値が空の場合のみリンクファイルの値を使う
        contentsInfo.set_title(option.getTitle());
        // Example: an empty option title with ticket Title "Guide" gives "Guide"; an option title
        // of "Manual" keeps "Manual" whatever the ticket says.
        if (option.getTitle().length() == 0 && linkFileData.get_title().length() > 0) {
            contentsInfo.set_title(linkFileData.get_title());
        }

        contentsInfo.set_author(option.getAuthor());
        if (option.getAuthor().length() == 0 && linkFileData.get_author().length() > 0) {
            contentsInfo.set_author(linkFileData.get_author());
        }

        // The ticket has no keywords field, so the option value is always used.
        contentsInfo.set_keywords(option.getKeywords());
        contentsInfo.set_distributorName(option.getDistributorName());
        if (option.getDistributorName().length() == 0 && linkFileData.get_distributorName().length() > 0) {
            contentsInfo.set_distributorName(linkFileData.get_distributorName());
        }

        contentsInfo.set_distributorURL(option.getDistributorURL());
        if (option.getDistributorURL().length() == 0 && linkFileData.get_distributorURL().length() > 0) {
            contentsInfo.set_distributorURL(linkFileData.get_distributorURL());
        }

        contentsInfo.set_product(option.getProduct());
        contentsInfo.set_originalFileName(option.getInput().getName());
        // Records the output as an absolute path but keeps only the bare file name of the input.
        contentsInfo.set_filePath(option.getOutput().getAbsolutePath());

        return contentsInfo;
    }
}
