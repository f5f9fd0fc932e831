/*
 * Parses the command line, sets up logging, and runs one command by handing it to a processing
 * class; commands that produce contents return a ContentsInfo. main wraps main2 and turns the
 * outcome into an exit code: 0 when main2 returns normally and 1 after any caught exception. The
 * encrypt, regist and progressive commands share a fixed sequence: process, create the thumbnail,
 * optionally build the view, upload, append a contents-list row, then call setProductContents. A
 * failure after the thumbnail step calls cancelContents before the exception is rethrown.
 * ResourceUtil.deleteAllTempFile runs in a finally block on every exit from main2.
 */
package net.calmera.bookend;

import com.lowagie.text.exceptions.BadPasswordException;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.bookendview.BookendViewConverter;
import net.calmera.bookend.bookendview.BookendViewInfo;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.decrypt.Decryptor;
import net.calmera.bookend.epub.CoordinateEPUB;
import net.calmera.bookend.epub.CreateEPUB;
import net.calmera.bookend.exception.PdfLayerException;
import net.calmera.bookend.office.FixMetaDataProcessor;
import net.calmera.bookend.pdf.ConvertOldKRPDF;
import net.calmera.bookend.pdf.FixPDFProcessor;
import net.calmera.bookend.progressive.ProgressiveProcessor;
import net.calmera.bookend.search.CreateSearchIndex;
import net.calmera.bookend.socialdrm.SocialDRMDelete;
import net.calmera.bookend.socialdrm.SocialDRMEmbed;
import net.calmera.bookend.socialdrm.SocialDRMInfo;
import net.calmera.bookend.socialdrm.SocialDRMInit;
import net.calmera.bookend.socialdrm.SocialDRMUpdate;
import net.calmera.bookend.util.ResourceUtil;
import net.telvirio.CSVWriter;
import net.telvirio.util.ImageUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class EncryptorMain {

    /**
     * Shared by every static method here; configLogger changes the root configuration it writes
     * through.
     */
    private static Logger _log = LogManager.getLogger(EncryptorMain.class);

    /**
     * @param args
     */
    public static void main(String[] args) {

        try {
            // The returned ContentsInfo is ignored here. The help paths return null, so they still
            // reach the exit(0) below.
            main2(args);

            // Because exit(0) sits inside the try, the trailing exit(1) is reached only after one
            // of the catch blocks has run.
            System.exit(0);
        } catch (ParseException e) {
            _log.error(Utility.getStackTraceString(e));
            // Help is printed only for ParseException and URISyntaxException; the other failures
            // just log and exit with 1.
            Help.printHelp();
		} catch (URISyntaxException e) {
	        _log.error(Utility.getStackTraceString(e));
	        Help.printHelp();
        } catch (PdfLayerException e) {
            // A localized message is logged before the stack trace, so the reader sees the cause
            // first.
            _log.error(Resource.getString("Error.Layer"));
            _log.error(Utility.getStackTraceString(e));
        } catch (BadPasswordException e) {
            _log.error(Resource.getString("Error.Password"));
            _log.error(Utility.getStackTraceString(e));
        } catch (Throwable e) {
            _log.error(Utility.getStackTraceString(e));
        }

        // 終了処理
        System.exit(1);

    }

    /**
     * 本処理
     *
     * @param args
     * @throws Throwable
     */
    public static ContentsInfo main2(String[] args) throws Throwable {

        // The try starts before the argument check, so the finally cleanup also runs for the early
        // help returns.
        try {
            ContentsInfo ret = null;

            EncryptorOption option = null;

            // アップローダ
            Uploader uploader = new Uploader();

            // With no arguments, help is printed and null is returned, so main exits with 0.
            if (args.length == 0) {
                Help.printHelp();
                return null;
            }

            // A malformed argument list throws ParseException out of main2, and main answers it
            // with help.
            CommandLine cmd = ParseOption.getOption(args);

            // Logging is configured before the version lines, so they already use the chosen
            // level, log file and stdout setting.
            configLogger(cmd);

            _log.info("Java " + System.getProperty("java.version"));
            _log.info("Bookend producer " + EncryptorVersion.FULL_STRING_VERSION);

            // ヘルプの場合、ヘルプを表示する
            if (cmd.hasOption("h")) {
                Help.printHelp();
                return null;
            }

            if (cmd.hasOption("debug")) {

                _log.debug("System.getProperty('file.encoding') = " + System.getProperty("file.encoding"));
                _log.debug("Charset.defaultCharset() = " + Charset.defaultCharset());
                
                // Each argument is logged with the base16 form of its bytes in the default
                // charset, to show encoding problems. For example, "ab" is shown as the bytes 0x61
                // and 0x62.
                for (int i = 0; i < args.length; i++) {
                    _log.debug("args[" + i + "]" + ": " + args[i] + " (" + 
                               Utility.base16enc(args[i].getBytes()) + ")");
                }
            }

            int command = ParseOption.getCmdValue(cmd);

            switch (command) {
            case OptionValue.OPT_CMD_ENCRYPT:
                option = ParseOption.parseEncryptOptions(cmd);

                ret = Encryptor.encrypt(option);

                // The thumbnail is made outside the guarded block, so a thumbnail failure
                // propagates without cancelContents being called.
                Encryptor.createThumbnail(option, ret);

                // Any failure in view creation, upload, list writing or product registration
                // cancels the contents and then rethrows the original exception.
                try {
                    // bookendview
                    BookendViewInfo bvi = createBookendView(option, ret.get_contentsID());
                    ret.set_bookendViewInfo(bvi);

                    // アップロード
                    if (option.getUploadContents() == true) {
                        // This switch has only a default branch, so every file type uploads the
                        // encrypted output rather than the source.
                        switch (ret.get_fileType()) {
                        default:
                            // The option object is reused for upload, so getInput refers to the
                            // output file from here on.
                            option.setInput(option.getOutput());
                            option.setFileType(ret.get_fileType());
                            uploader.upload(option);
                            break;
                        }
                    }

                    // The list row is written only after any upload has succeeded.
                    writeContentsListFile(option.getContentsList(), ret, bvi);

                    // This runs last, so contents whose earlier steps failed are cancelled instead
                    // of being registered.
                    Encryptor.setProductContents(ret.get_contentsID(), option);
                } catch (Throwable t) {
                    cancelContents(ret.get_contentsID(), option);
                    throw t;
                }
                break;
            case OptionValue.OPT_CMD_UPLOAD:
                uploader.upload(ParseOption.parseUploadOptions(cmd));
                break;
            case OptionValue.OPT_CMD_REGIST:

                // オプションをチェック
                option = ParseOption.parseRegistOptions(cmd);

                // DRMでないファイルを登録
                ret = (new SetNonDRMContents()).regist(option);

                Encryptor.createThumbnail(option, ret);

                try {
                    // bookendview
                    BookendViewInfo bvi = createBookendView(option, ret.get_contentsID());
                    ret.set_bookendViewInfo(bvi);

                    // アップロード
                    if (option.getUploadContents() == true) {
                        // In regist, only TYPE_BEMP4 switches the upload input to the output file;
                        // every other type uploads the input as it was given.
                        switch (ret.get_fileType()) {
                        case ContentsFileType.TYPE_BEMP4:
                            option.setInput(option.getOutput());
                            option.setFileType(ret.get_fileType());
                            break;
                        default:
                            break;
                        }
                        uploader.upload(option);
                    }

                    writeContentsListFile(option.getContentsList(), ret, bvi);

                    Encryptor.setProductContents(ret.get_contentsID(), option);
                } catch (Throwable t) {
                    cancelContents(ret.get_contentsID(), option);
                    throw t;
                }
                break;
            // Info only reads the contents, so it has no upload, list row or cancel step.
            case OptionValue.OPT_CMD_INFO:
                option = ParseOption.parseInfoOptions(cmd);
                ret = (new GetContentsInfo()).get(option);
                break;
            case OptionValue.OPT_CMD_THUMBUPLOAD:
                uploader.uploadThumb(ParseOption.parseThumbUploadOptions(cmd));
                break;
            case OptionValue.OPT_CMD_LIST_FONTS:
                listAllFonts();
                break;
            case OptionValue.OPT_CMD_RESEARCH:
                ResearchContent.exec(ParseOption.parseResearchOptions(cmd));
                break;
            case OptionValue.OPT_CMD_CREATE_THUMB:
                option = ParseOption.parseCreateThumbOptions(cmd);
                ret = (new GetContentsInfo()).get(option);
                // The thumbnail must be written before shrinkImage is called on the same path.
                Encryptor.createThumbnail(option, ret);
                ImageUtil.shrinkImage(option.getThumb(), 500);
                break;
            case OptionValue.OPT_CMD_DECRYPT:
                option = ParseOption.parseDecryptOptions(cmd);
                Decryptor decryptor = new Decryptor();
                ret = decryptor.process(option);
                break;

            case OptionValue.OPT_CMD_SD_INIT:
                ret = SocialDRMInit.process(ParseOption.parseSocialDrmInit(cmd));
                break;

            case OptionValue.OPT_CMD_SD_EMBED:
                // This command gets the raw args, not the parsed cmd, and does its own parsing.
                SocialDRMEmbed.processForCommandLine(args);
                break;

            case OptionValue.OPT_CMD_SD_DELETE:
                SocialDRMDelete.process(ParseOption.parseSocialDrmDelete(cmd));
                break;

            case OptionValue.OPT_CMD_SD_INFO:
                SocialDRMInfo.process(ParseOption.parseSocialDrmInfo(cmd));
                break;

            case OptionValue.OPT_CMD_FIX_METADATA:
                FixMetaDataProcessor.process(ParseOption.parseFixMetaDataOptions(cmd));
                break;

            case OptionValue.OPT_CMD_FIX_KRPDF_LAYER_PANE:
                FixPDFProcessor.process(ParseOption.parseFixKrpdfLayerPaneOptions(cmd));
                break;

            case OptionValue.OPT_CMD_PROGRESSIVE:
                option = ParseOption.parseProgressiveOptions(cmd);
                ret = ProgressiveProcessor.process(option);
                Encryptor.createThumbnail(option, ret);
                // Unlike encrypt and regist, progressive uploads without checking
                // getUploadContents and builds no view, so null is passed for the view info.
                try {
                    // アップロード
                    option.setFileType(ret.get_fileType());
                    option.setInput(option.getOutput());
                    uploader.upload(option);

                    writeContentsListFile(option.getContentsList(), ret, null);

                    Encryptor.setProductContents(ret.get_contentsID(), option);
                } catch (Throwable t) {
                    cancelContents(ret.get_contentsID(), option);
                    throw t;
                }
                break;

            case OptionValue.OPT_CMD_CREATE_EPUB:
                CreateEPUB.exec(ParseOption.parseCreateEpubOptions(cmd));
                break;


            case OptionValue.OPT_CMD_COORDINATE_EPUB:
                CoordinateEPUB.exec(ParseOption.parseCoordinateEpubOptions(cmd));
                break;

            case OptionValue.OPT_CMD_CONVERT_OLD_KRPDF:
            	ConvertOldKRPDF.exec(ParseOption.parseConvertOldKRPDFOptions(cmd));
            	break;

            case OptionValue.OPT_CMD_CREATE_SEARCH_INDEX:
                CreateSearchIndex.exec(ParseOption.parseCreateSearchIndexOptions(cmd));
            	break;

            case OptionValue.OPT_CMD_SD_UPDATE:
                SocialDRMUpdate.process(ParseOption.parseSocialDrmUpdate(cmd));
                break;

            default:
                // The exception reaches main's Throwable catch, which logs it and exits with 1
                // without printing help.
                throw new IllegalArgumentException("invalid command value:" + command);
            }
            // ret stays null for commands that produce no ContentsInfo, and those skip this dump.
            if (ret != null) {
                _log.debug("ContentsInfo = \n" + ret.toString());
            }

            _log.info("complete.");

            return ret;
        } finally {
            // This runs on success, on the early returns and on exceptions alike, so temp files do
            // not outlive the command.
            ResourceUtil.deleteAllTempFile();
        }
    }

    private static void configLogger(CommandLine cmd) {
        Logger rootLogger = LogManager.getRootLogger();
        // The root level changes only when the debug option is present; otherwise the configured
        // level stays.
        if (cmd.hasOption("debug") && rootLogger != null) {
            Configurator.setLevel(LogManager.getRootLogger().getName(), Level.DEBUG);
        }

        // logファイル名の変更
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        final Configuration cfg = ctx.getConfiguration();
        // The appender changes below are made on the root logger's configuration, which is shared
        // by every logger that inherits from it.
        final LoggerConfig logCfg = cfg.getLoggerConfig(LogManager.getRootLogger().getName());
 
        String logfile = ParseOption.getLogFileOption(cmd);
        if (logfile != null && rootLogger != null) {
	        String key = "file";
	        // The existing appender named "file" is stopped before its replacement is created, so
	        // two appenders are not writing at the same time.
	        final FileAppender oldFileAppender = (FileAppender) logCfg.getAppenders().get(key);
	        if (oldFileAppender != null) {
	            oldFileAppender.stop();
	        }
	        // The new appender appends rather than truncates, and it keeps the old layout when
	        // there was an old appender.
	        final FileAppender newFileAppender = FileAppender.createAppender(
	                logfile,
	                "true", // append
	                "false", // locking
	                key, // name
	                "true", // immediateFlush
	                "true", // ignoreExceptions
	                "true", // bufferedIo
	                "8192", // bufferSize
	                oldFileAppender != null ? oldFileAppender.getLayout() : null, // layout
	                null, // filter
	                "false", // advertise
	                "", // advertiseURI
	                cfg // config
	        );
	        newFileAppender.start();
	        // The old entry is removed first so the new appender can be added under the same name.
	        logCfg.removeAppender("file");
	        logCfg.addAppender(newFileAppender, rootLogger.getLevel(), null);
	        // The loggers pick up the changed configuration only after updateLoggers.
	        ctx.updateLoggers();    
        }
        
		// This reports whichever appender is active: the replacement when a log file was given, or
		// the configured one otherwise.
		FileAppender fa = (FileAppender)(logCfg.getAppenders().get("file"));
		if (fa != null) {
			_log.info("logfile=" + Paths.get(fa.getFileName()).toAbsolutePath().toString());
		}
        
        // ログ出力先指定の場合、標準出力へのログ出力抑制
        if (ParseOption.getOutputTypeOption(cmd) != EncryptorOption.OUTPUT_TYPE_LOG && rootLogger != null) {
            // This removal comes after the logfile line above, so that line is still written to
            // stdout.
            logCfg.removeAppender("stdout");
        }
    }

    /**
     * コンテンツを削除
     *
     * @param id
     * @param opt
     */
    private static void cancelContents(String id, EncryptorOption opt) {
        // Exceptions here are logged and swallowed, so the caller's original failure is the one
        // that gets rethrown.
        try {
            Encryptor.cancelContents(id, opt);
        } catch (Exception e) {
            _log.error(Utility.getStackTraceString(e));
        }
    }

    /**
     * フォント一覧をログに出力する。
     */
    private static void listAllFonts() {
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (int i = 0; i < fonts.length; i++) {
            // Each font is logged with its index through Font.toString.
            _log.info("font[" + i + "]" + ": " + fonts[i]);
        }
    }

    /**
     * コンテンツリストの出力
     *
     * @param contentsListFile
     * @param ret
     * @param bvi
     * @throws IOException
     */
    private static void writeContentsListFile(File contentsListFile, ContentsInfo ret, BookendViewInfo bvi) throws IOException {
        _log.info("write contents list.");

        // ファイル拡張子
        String contentsURL = ContentsFileType.toFileExtString(ret.get_fileType());

        // ビューURL
        String viewURL = "";
        if (bvi != null && bvi.getViewUrl() != null) {
            viewURL = bvi.getViewUrl();
        }

        // The column order is extension, contents ID, file path, then the view URL only when it is
        // non-empty. A row therefore has 3 columns without a view and 4 with one.
        List<String> recordList = new ArrayList<String>();
        recordList.add(contentsURL);
        recordList.add(ret.get_contentsID());
        recordList.add(ret.get_filePath());
        if (!StringUtil.isEmpty(viewURL)) {
            recordList.add(viewURL);
        }

        // The row is built as a String array and passed to CSVWriter.writeWithDate.
        CSVWriter.writeWithDate(recordList.toArray(new String[0]), contentsListFile, true, true);
    }
    
    /**
     * Returns null when view creation is turned off or the input cannot be converted; callers
     * store that null in ContentsInfo, and writeContentsListFile accepts it.
     */
    private static BookendViewInfo createBookendView(EncryptorOption opt, String contentsId) throws Exception {
        if (opt.getCreateBookendView() == false) {
            return null;
        }
        // This is called before the upload step, so opt.getInput still refers to the source file
        // and not the output.
        if (BookendViewConverter.isConvertable(opt.getFileType(), opt.getInput()) == false) {
            return null;
        }
        return BookendViewConverter.convert(opt, contentsId);
    }
    
}
