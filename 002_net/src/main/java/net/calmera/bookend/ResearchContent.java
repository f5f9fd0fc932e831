package net.calmera.bookend;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;

import net.calmera.bookend.data.ContentsFileType;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * <p>
 * A command utility for research many data related to contents data; e.g., PDF.
 * </p>
 * 
 *
 */
public class ResearchContent {

	private static Logger _log = LogManager.getLogger(ResearchContent.class);
	
	/**
	 * Consumed heap at the previous showMemoryInfo call; each call logs its change against this
	 * value and then replaces it. Starting at 0 makes the first logged change equal the whole
	 * consumed amount.
	 */
	static long lastConsumedMemory = 0;

	/**
	 * <p>
	 * research command entry point
	 * </p>
	 * 
	 * @param option
	 *            command options
	 * @throws Exception
	 */
	public static void exec(EncryptorOption option) throws Exception {

		_log.info("input = \"" + option.getInput() + "\"");
		_log.info("sub-cmd = \"" + option.getSubCommand() + "\"");
		if( option.getDebug() ) {
			_log.info("### debug option enabled ###");
		}
		
		// Sub-commands match case-insensitively. No sub-command means dump file information, and
		// an unknown one throws before any file is read.
		String sub_cmd = option.getSubCommand();

		if( sub_cmd == null ) {
			outputFileInfo(option);
		} else if( sub_cmd.compareToIgnoreCase("enc-with-fixkey") == 0) {
			encryptFixKey(option);
		} else if( sub_cmd.compareToIgnoreCase("enc-pdf-by-itext1") == 0) {
			encryptPDFByIText(option);
		} else if( sub_cmd.compareToIgnoreCase("enc-pdf-by-pdfbox1") == 0) {
			encryptPDFByPDFBox(option, EncPDFBoxType.NORMAL);
		} else if( sub_cmd.compareToIgnoreCase("enc-pdf-by-pdfbox2") == 0) {
			encryptPDFByPDFBox(option, EncPDFBoxType.TEMP_FILE);
		} else {
			throw new IllegalArgumentException("sub-cmd: " + sub_cmd + " is not supported.");
		}
	}

	private static void outputFileInfo(EncryptorOption option) throws Exception {
		
		// Types 1 and 2 are both read with PdfReader by processPDF; any other type is rejected.
		switch( option.getFileType() ) {
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_KRPDF:
			processPDF(option.getInput());
			break;
		default:
			throw new IllegalArgumentException("file type: " + option.getFileType() + " is not supported.");
		}
	}

	/**
	 * Logs the document JavaScript and writes the content stream of each page
	 * to a text file next to the input file.
	 * 
	 * @param input PDF file
	 * @throws Exception
	 */
	private static void processPDF(File input) throws Exception {
		
		PdfReader reader = new PdfReader(input.getAbsolutePath());
		try {
			outputJavaScript(reader);

			int pageNum = reader.getNumberOfPages();
			// iText page numbers are 1-based, so the loop runs from 1 to the page count inclusive.
			for(int i = 1; i <= pageNum; i++) {
				
				_log.info("page: " + i);
				byte[] contents = reader.getPageContent(i);
				
				// The page suffix is appended to the full input path, e.g. page 7 of book.pdf goes to
				// book.pdf-page007.txt. An existing file of that name is overwritten.
				String filePath = String.format("%s-page%03d.txt", input.getAbsolutePath(), i);
				try (FileOutputStream os = new FileOutputStream(filePath)) {
					os.write(contents);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Logs the document JavaScript and the entries of the JavaScript name tree.
	 * 
	 * @param reader PDF reader
	 * @throws IOException 
	 */
	private static void outputJavaScript(PdfReader reader) throws IOException {

		String js = reader.getJavaScript();
		_log.info("js = '" + js +"'");
		
		// Each missing level of Catalog, Names and JavaScript ends the dump without error, since a
		// PDF need not carry a JavaScript name tree.
		PdfDictionary catalog = reader.getCatalog();
		if(catalog == null ) {
			return;
		}
		
		PdfDictionary names = catalog.getAsDict(PdfName.NAMES);
		if(names == null) {
			return;
		}
		
		PdfDictionary jscript = names.getAsDict(PdfName.JAVASCRIPT);
		if(jscript == null) {
			return;
		}
		
		// readTree flattens the name tree into a map from name to script object; HashMap iteration
		// gives no defined log order.
		HashMap<String, PdfObject> js_map = PdfNameTree.readTree(jscript);
		for(String key : js_map.keySet()) {
			PdfObject js_obj = js_map.get(key);
			
			_log.info( key + "='" + js_obj.toString() + "'" );
		}
	}

	/**
	 * Encrypts the input PDF with the hex-decoded key as user password.
	 * 
	 * @param option encryptor option information.
	 * @throws Exception 
	 */
	private static void encryptFixKey(EncryptorOption option) throws Exception {
		
		if( option.getFileType() != ContentsFileType.TYPE_PDF ) {
			throw new IllegalArgumentException("file type must be PDF.");
		}
		
		String mediaKey = option.getKey();
		String keyID = option.getKeyID();
		if( mediaKey == null || keyID == null ) {
			throw new IllegalArgumentException("-key and -key-id must be specified.");
		}
		
		int encryptStrength = 9;
		int permissions = 0;
		
		// The key option is hex text. Its decoded bytes become the user password through the
		// platform default charset, and no owner password is given.
		byte[] user_pass = Utility.base16dec(option.getKey());
		byte[] owner_pass = null;
		com.lowagie.text.pdf.PdfEncryptor.encrypt(new PdfReader(option.getInput().getCanonicalPath()),
				new FileOutputStream(option.getOutput()), encryptStrength,
				user_pass != null ? new String(user_pass) : null,
				owner_pass != null ? new String(owner_pass): null,
				permissions);
	}

	/**
	 * Encrypts the input PDF with iText, using only an owner password.
	 * 
	 * @param option encryptor option information.
	 * @throws Exception
	 */
	private static void encryptPDFByIText(EncryptorOption option) throws Exception {

		File source = option.getInput();
		File dest = option.getOutput();
		
		showMemoryInfo("Start PDF encryption.");
		PdfReader reader = new PdfReader(source.getAbsolutePath());
		
		showMemoryInfo("PDF file opened.");
		
		// Only an owner password is set, with the same strength and permission values as
		// encryptFixKey.
		PdfEncryptor.encrypt(reader,
				new FileOutputStream(dest),
				9,
				null,
				"owner",
				0);
		
		showMemoryInfo("End PDF encryption.");
	}
	
	enum EncPDFBoxType {
		NORMAL,
		TEMP_FILE
	};

	/**
	 * <pre>
	 *   PDFBoxを使ったPDFのパスワードセキュリティ設定.
	 * </pre>
	 * @param option encryptor option information.
	 * @throws Exception
	 */
	private static void encryptPDFByPDFBox(EncryptorOption option, EncPDFBoxType type) throws Exception {


		File source = option.getInput();
		File dest = option.getOutput();
		
		showMemoryInfo("Start PDF encryption.");
		
		PDDocument document = null;
		
		switch( type ) {
		case NORMAL:
			document = PDDocument.load(source);
			break;
		case TEMP_FILE: {
		
			throw new Exception("not supported");
		}
		}
		
		try {
			showMemoryInfo("PDF file opened.");
			
			// Access permission
			AccessPermission accessPermission = new AccessPermission();
			accessPermission.setCanPrint(true);
			
			// Protection policy.
			// userPassword: empty, so the document opens without a password.
			// ownerPassword: required to change the permissions.
			String userPassword=""; 
			String ownerPassword="owner";
			StandardProtectionPolicy spp = new StandardProtectionPolicy(
														ownerPassword, userPassword, accessPermission);
			// 128-bit key length for the standard security handler.
			spp.setEncryptionKeyLength(128);
			// protect only registers the policy; PDFBox encrypts while save writes the file, so save
			// must follow protect.
			document.protect(spp);

			document.save(dest);
		} finally {
			document.close();
		}

		showMemoryInfo("End PDF encryption.");
	}

	private static void showMemoryInfo(String str) {
		
		long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();
		// Consumed heap is total minus free, e.g. total 256,000,000 and free 56,000,000 give
		// 200,000,000. The change against the last call can be negative after a garbage
		// collection.
		long consumed = total - free;
		long subs = consumed - lastConsumedMemory;
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		
		// A '+' is added only for positive changes; negatives keep the formatter's minus sign and
		// zero shows unsigned. Numbers are grouped by the default locale.
		_log.info( String.format("[consumed:%12s(%s%12s) free/total=%12s/%12s]: %s",
							nf.format(consumed),
							(subs > 0) ? "+" : "",
							nf.format(subs),
							nf.format(free),
							nf.format(total),
							str) );
		lastConsumedMemory = consumed;
	}
}
