package net.calmera.bookend.epub;

import java.io.File;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.data.ContentsFileType;
import net.telvirio.epub.EpubOptimizer;
import net.telvirio.epub.EpubUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EPUBを最適化して出力するクラス
 *
 */
public class CoordinateEPUB {
    private static Logger _log = LogManager.getLogger(CoordinateEPUB.class);

    /**
     * The file type is checked before any temporary files are created.
     */
    public static void exec(EncryptorOption option) throws Exception {
        checkFileType(option);
        overwrite(option);
    }

    private static void checkFileType(EncryptorOption option) {
        switch (option.getFileType()) {
        // Only file type 6 is accepted; anything else throws before the input is read.
        case ContentsFileType.TYPE_EPUB:
            break;
        default:
            throw new IllegalArgumentException("file type: " + option.getFileType() + " is not supported.");
        }
    }

    /**
     * 展開したEPUBを最適化し、出力ファイルに保存する
     *
     * @param option
     * @throws Exception
     */
    private static void overwrite(EncryptorOption option) throws Exception {
        File inputEpub = option.getInput();
        File output = option.getOutput();

        _log.info("input = \"" + inputEpub + "\"");
        _log.info("output = \"" + output + "\"");

        // テンポラリーフォルダ"_be
        File tempfolder = File.createTempFile("_be", null, null);
        //テンポラリーファイルを削除
        tempfolder.delete();
        //テンポラリーフォルダを作成
        tempfolder.mkdir();

        try {
            ZipUtil.unzip(inputEpub.getCanonicalPath(), tempfolder.getCanonicalPath());
            EpubOptimizer epuboptimizer = new EpubOptimizer(tempfolder);
            // InDesign-specific optimisation is always on; general optimisation follows the
            // caller's option.
            epuboptimizer.getOption().optimizeForAdobeInDesignEpub = true;
            epuboptimizer.getOption().optimizeForAllEpub = option.getOptimizeEpub();

            // 上書き
            epuboptimizer.overwrite();

            // 再度、出力ファイルに圧縮
            EpubUtil.zip(tempfolder.getCanonicalPath(), output.getCanonicalPath(), true);
        } finally {
            //テンポラリーフォルダを削除
            FileUtil.deleteDirectory(tempfolder, true);
        }
    }
}
