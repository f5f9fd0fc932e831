package net.calmera.bookend.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfEncodings;
import com.lowagie.text.pdf.PdfEncryption;
import com.lowagie.text.pdf.PdfInternalAccess;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfIndirectObject;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfLayer;
import com.lowagie.text.pdf.PdfLayerMembership;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfOCProperties;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.EncryptorVersion;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.PdfException;
import net.calmera.bookend.exception.PdfLayerException;
import net.calmera.bookend.search.FileType;
import net.calmera.bookend.search.Indexer;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.thumb.Thumbnail;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PDF encryptor of Bookend command.
 */
public class EncryptorPDF {

	static private Logger _log = LogManager.getLogger(EncryptorPDF.class);

	private boolean _debug = false;
	private String _jsDir = "";

	/** encryptor name */
	private String _name = "krpdfl-j-" + EncryptorVersion.FULL_STRING_VERSION;

	/**
	 * names for author filters
	 */
	public static final String KR_AUTH_TEXT_FIELD_NAME = "KRAuthText";
	private int _krAuthTextSize = 48;

	/** name of "Java Script" property name */
	public static final String BOOKEND_JAVASCRIPT_NAME = "BookendJavaScript";

	/** name of "layer" property value */
	private String _krProtectLayerName = "KRProtectLayer";

	/**
	 * Labels for PPDF form objects
	 */
	public static final String LABEL_TEXT_FIELD_BEPPDF_BG = "beppdf.bg";
	public static final String LABEL_BUTTON_BEPPDF_LOGO = "beppdf.logo";
	public static final String LABEL_TEXT_FIELD_BEPPDF_DESC1 = "beppdf.desc1";
	public static final String LABEL_TEXT_FIELD_BEPPDF_MAILADDR = "beppdf.mailaddr";
	public static final String LABEL_BUTTON_BEPPDF_SUBMIT_MAIL = "beppdf.submit.mail";
	public static final String LABEL_TEXT_FIELD_BEPPDF_DESC2 = "beppdf.desc2";
	public static final String LABEL_TEXT_FIELD_BEPPDF_PINCODE = "beppdf.pincode";
	public static final String LABEL_BUTTON_BEPPDF_SUBMIT_PIN = "beppdf.submit.pin";
	public static final String LABEL_TEXT_FIELD_BEPPDF_MAILADDRESS = "beppdf.MailAddress";
	public static final String LABEL_TEXT_FIELD_BEPPDF_LANGUAGE = "beppdf.Language";
	public static final String LABEL_TEXT_FIELD_BEPPDF_OWNERID = "beppdf.OwnerID";
	public static final String LABEL_TEXT_FIELD_BEPPDF_RESPONSETYPE = "beppdf.ResponseType";
	public static final String LABEL_TEXT_FIELD_BEPPDF_PIN = "beppdf.PIN";
	public static final String LABEL_TEXT_FIELD_BEPPDF_CHECKCODE = "beppdf.CheckCode";
	public static final String LABEL_TEXT_FIELD_BEPPDF_USERID = "beppdf.UserID";
	public static final String LABEL_TEXT_FIELD_BEPPDF_CONTENTSID = "beppdf.ContentsID";
	public static final String LABEL_TEXT_FIELD_BEPPDF_OS = "beppdf.OS";
	public static final String LABEL_TEXT_FIELD_BEPPDF_LIBRARYID = "beppdf.LibraryID";
	public static final String LABEL_TEXT_FIELD_BEPPDF_ENABLECOPYNUM = "beppdf.EnableCopyNum";
	public static final String LABEL_TEXT_FIELD_BEPPDF_DESC1_JP = "beppdf.desc1_jp";
	public static final String LABEL_TEXT_FIELD_BEPPDF_DESC2_JP = "beppdf.desc2_jp";

	/**
	 * Source strings for XMP format
	 */
	public static final String XMP_DATA_KRNS = "http://calmera.net/xap/1.0/";
	public static final String XMP_DATA_RDF_BEGIN = "<rdf:Description";
	public static final String XMP_DATA_RDF_END = "</rdf:Description>";
	public static final String XMP_DATA_KRNS_BEGIN =
		XMP_DATA_RDF_BEGIN + " rdf:about=\"\" xmlns:krns=\"" + XMP_DATA_KRNS + "\" >";
	public static final String XMP_DATA_KRNS_END = XMP_DATA_RDF_END;

	/**
	 * Encrypt main
	 * @param option encryptor option object
	 * @return Contents info object
	 * @throws Throwable
	 */
	public ContentsInfo encrypt(EncryptorOption option) throws Throwable {

		File srcFile = option.getInput();
		File file = option.getOutput();
		File tmpFile1 = getTempFile1(srcFile, option);
		File tmpFile2 = getTempFile2(srcFile, option);

		_log.info("input = \"" + srcFile.getAbsolutePath() + "\"");
		_log.info("output = \"" + file.getAbsolutePath() + "\"");
		_log.info("tmpFile1 = \"" + tmpFile1 + "\"");
		_log.info("tmpFile2 = \"" + tmpFile2 + "\"");

		_log.info("encType = " + option.getEncType());
		_log.info("domain = \"" + option.getDomain() + "\"");
		_log.info("dinfo = \"" + option.getDistributorInfo() + "\"");
		_log.info("copy = " + option.getCopy());
		_log.info("print = " + option.getPrint());
		_log.info("edit = " + option.getEdit());

		_debug = option.getDebug();
		_jsDir = option.getJsDir();
		if (_debug == true) {
			_log.info("### debug option enabled ###");
		}

		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);
		MediaKey mkey = null;
		FileOutputStream tmpOut2 = null;

		try {
			File srcPdf = srcFile;

			// unlock
			if (option.getOwnerPassword() != null) {
				// From here srcPdf is the unlocked copy. srcFile is still the input used for
				// indexing and thumbnails.
				srcPdf = PDFUtil.unlockPDF(srcPdf, option.getOwnerPassword());
			}

			refreshXMPMetaData(srcPdf, tmpFile1);

			// Built from tmpFile1, so title, author and keywords come from the info dictionary
			// after NUL trimming.
			ContentsInfo cInfo = createContentsInfo(tmpFile1, option);

			// generate key
			int ownerType = 0;
			// The owner type sent to generateKey is 2 for encType 2 and 0 otherwise.
			if (option.getEncType() == 2) {
				ownerType = 2;
			}

			String ppdf = null;
			mkey = BookendHttpClient.generateKey(serverInfo, cInfo, option.getKey(),
					option.getKeyID(), option.getPricePlan(), option.getOwnerID(), ownerType, ppdf);
			cInfo.set_contentsID(mkey.getKeyID());

			// if price plan is not 1, product flag will be reset
			if ((option.getProduct()) && (mkey.getPricePlan() != 1)) {
				option.setProduct(false);
			}

			// create search index
			if (option.getCreateSearchIndex()) {
				Indexer indexer = new Indexer(serverInfo, option);
				indexer.createIndex(FileType.PDF, srcFile, cInfo.get_contentsID(), mkey.getOwnerID());
			}

			// create thumbnails
			Thumbnail.createThumbnailsOfAllPages(srcFile, option, false);

			byte[] ownerPassword = null;
			byte[] userPassword = null;

			if (option.getEncType() == 1) {
				// open PDF stamper
				// apply open/create time based JavaScript and XMP data to PDF and encrypt
				PdfReader reader = new PdfReader(tmpFile1.getCanonicalPath());
				tmpOut2 = new FileOutputStream(tmpFile2);
				PdfStamper stamper = new PdfStamper(reader, tmpOut2);

				// add watermark
				if (mkey.getPricePlan() == 1
						&& option.getProduct() == false) {
					addWatermark(stamper);

				}

				// add protected layer on each page
				addCoverPage(stamper, option);

				// add forms for PPDF
				if (option.getPpdf()) {
					addPpdfAuthPage(stamper, option);
				}

				// hide the layer list in the viewer
				hideLayerGUI(stamper, option);

				// add Adobe Reader extension elimination process
				removeAdobeReaderExtendSignature(stamper, option);

				// add JavaScript
				addJavaScript(stamper, option.getDomain(), option.getPpdf());

				// set MetaData
				addXMPMetaData(stamper, option.getDistributorInfo(), cInfo,
						option.getLayerType(), option.getEncType(), mkey.getOwnerID(), option.getPpdf(), option.getPpdfEnableCopyNum(),
						option.getLicenseHost(), option.getLicensePort());

				if (_debug) {
					addDebugTextField(stamper);
				}

				// add author authentication text field
				addKRAuthTextField(stamper);

				// The stamper must be closed so tmpFile2 is complete before encrypt() reads it.
				stamper.close();

				ownerPassword = null;
				// For encType 1 the user password is the key itself, so it is required to open the
				// document.
				userPassword = mkey.getKey();

				// set XMP data and encrypt file
				encrypt(tmpFile2, file, ownerPassword, userPassword,
						option.getCopy(), option.getPrint(), option.getEdit(), true);

			} else if (option.getEncType() == 2) {
				// open PDF stamper
				// apply open/create time based JavaScript and XMP data to PDF and encrypt
				PdfReader reader = new PdfReader(tmpFile1.getCanonicalPath());
				tmpOut2 = new FileOutputStream(tmpFile2);
				PdfStamper stamper = new PdfStamper(reader, tmpOut2);

				// add watermark
				if (mkey.getPricePlan() == 1
						&& option.getProduct() == false) {
					addWatermark(stamper);

				}

				// set MetaData
				addXMPMetaData(stamper, option.getDistributorInfo(), cInfo,
						option.getLayerType(), option.getEncType(), mkey.getOwnerID(), option.getPpdf(), option.getPpdfEnableCopyNum(),
						option.getLicenseHost(), option.getLicensePort());

				stamper.close();

				ownerPassword = mkey.getKey();
				// For encType 2 the owner password is the key, and the user password is 32 random
				// bytes that are not stored anywhere.
				userPassword = Utility.genRandomData(32);

				// set XMP data and encrypt file
				encrypt(tmpFile2, file, ownerPassword, userPassword,
						option.getCopy(), option.getPrint(), option.getEdit(), false);
			}

			// overwrite XMP and InfoDict data
			overWriteXMPData(file, mkey.getKeyID(), option.getPpdf(), option.getPpdfEnableCopyNum());
			// The password passed here is mkey.getKey() in both modes: the user password for
			// encType 1 and the owner password for encType 2.
			overWriteInfoDict(file, (option.getEncType() == 1) ? userPassword : ownerPassword, mkey.getKeyID(), option.getPpdf(), option.getPpdfEnableCopyNum());

			// blank out the producer value in XMP if it contains null characters
			try { overWriteInvalidXMPData(file, "pdf:Producer"); } catch (Exception e) {}

			// update content info
			cInfo.set_fileSize(file.length());
			cInfo.set_crc32(EncryptorUtil.getCRC32(file));
			BookendHttpClient.setContentsInfo(serverInfo, mkey.getKeyID(), cInfo, option.getViewerType());

			return cInfo;

		} catch (Exception e) {

			// The server-side contents entry is cancelled only if a key was already issued. A
			// failure to cancel is logged so that the original exception is the one rethrown.
			if (mkey != null) {
				try {
					BookendHttpClient.cancelContents(serverInfo, mkey.getKeyID());
				} catch (Exception ex) {
					_log.error(Utility.getStackTraceString(ex));
				}
			}

			// delete destination file
			file.delete();

			throw e;

		} finally {

			// Temporary files are deleted on both success and failure unless leaving them is
			// requested.
			if (tmpOut2 != null) {
				try { tmpOut2.close(); } catch (IOException e) {}
			}
			if (!option.getLeaveTmpFile()) {
				tmpFile1.delete();
				tmpFile2.delete();
			}

		}

	}


	/**
	 * create/get temporary file 1 or 2
	 * @param inFile input file
	 * @param opt option object
	 * @param tmpNo 1: temp1, 2: temp2
	 * @return temporary File
	 * @throws IOException
	 */
	private File getTempFile(File inFile, EncryptorOption opt, int tmpNo)
											throws IOException {
		File tmpFile = null;

		switch (tmpNo) {
		case 1:
			tmpFile = opt.getTmpFile1();
			break;
		case 2:
			tmpFile = opt.getTmpFile2();
			break;
		}

		if (tmpFile == null) {
			// Default names sit next to the input: "a.pdf~" for temp 1 and "a.pdf~2" for temp 2.
			tmpFile = new File(inFile.getCanonicalPath() + "~"
					+ ((tmpNo == 1) ? "" : String.valueOf(tmpNo)));
		}

		// A leftover file from an earlier run is removed before reuse.
		if (tmpFile.exists() == true) tmpFile.delete();

		return tmpFile;
	}


	/**
	 * create/get temp1 file
	 * @param inFile input file
	 * @param opt option object
	 * @return temp1 file
	 * @throws IOException
	 */
	private File getTempFile1(File inFile, EncryptorOption opt)
											throws IOException {
		return getTempFile(inFile, opt, 1);
	}


	/**
	 * create/get temp2 file
	 * @param inFile input file
	 * @param opt option object
	 * @return temp2 file
	 * @throws IOException
	 */
	private File getTempFile2(File inFile, EncryptorOption opt)
											throws IOException {
		return getTempFile(inFile, opt, 2);
	}


	/**
	 * create contents info object
	 * @param inFile input file
	 * @param opt option object
	 * @return ContentsInfo object
	 * @throws IOException
	 */
	private ContentsInfo createContentsInfo(File inFile, EncryptorOption opt)
											throws IOException {
		HashMap<String, String> ht = EncryptorUtil.getContentsInfo_PDF(inFile);
		ContentsInfo cInfo = new ContentsInfo();

		// set file type
		switch (opt.getEncType()) {
		// The file type stays unset for encType values other than 1 and 2.
		case 1:
			cInfo.set_fileType(2);
			break;
		case 2:
			cInfo.set_fileType(10);
			break;
		}

		// set title
		if (opt.getTitle().length() == 0) {
			cInfo.set_title(ht.get(EncryptorUtil.TITLE));
		} else {
			cInfo.set_title(opt.getTitle());
		}

		// set author
		if (opt.getAuthor().length() == 0) {
			cInfo.set_author(ht.get(EncryptorUtil.AUTHOR));
		} else {
			cInfo.set_author(opt.getAuthor());
		}

		// set keywords
		if (opt.getKeywords().length() == 0) {
			cInfo.set_keywords(ht.get(EncryptorUtil.KEYWORDS));
		} else {
			cInfo.set_keywords(opt.getKeywords());
		}

		// set distributor name
		cInfo.set_distributorName(opt.getDistributorName());

		// set distributor url
		cInfo.set_distributorURL(opt.getDistributorURL());

		// set product flag
		cInfo.set_product(opt.getProduct());

		// set original file name
		if (opt.getOrgFileName().length() == 0) {
			cInfo.set_originalFileName(opt.getInput().getName());
		} else {
			cInfo.set_originalFileName(opt.getOrgFileName());
		}

		// set total page count
		cInfo.set_pageCount(
				Integer.parseInt(ht.get(EncryptorUtil.PAGECOUNT)));

		// set path of file
		cInfo.set_filePath(opt.getOutput().getAbsolutePath());

		return cInfo;
	}


	/**
	 * encrypt PDF
	 * @param srcFile input file
	 * @param destFile output file
	 * @param ownerPassword owner password
	 * @param userPassword user password
	 * @param copyFlag permits copy flag
	 * @param printFlag permits print flag
	 * @param editFlag permits edit flag
	 * @param isAllowedAnnotation
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void encrypt(File srcFile, File destFile, byte[] ownerPassword,
							byte[] userPassword, int copyFlag, int printFlag,
							int editFlag, boolean isAllowedAnnotation)
								throws IOException, DocumentException {
		_log.info("encryption...");
		// SET ENCRYPTION INFORMATION
		PdfReader reader = new PdfReader(srcFile.getCanonicalPath());
		// The metadata stream is left unencrypted. This is what lets overWriteXMPData find the
		// <krns:...> tags in the finished file by a plain byte search.
		int crypt = PdfWriter.STANDARD_ENCRYPTION_128 | PdfWriter.DO_NOT_ENCRYPT_METADATA;
		int flag = 0;

		// set permission for copy
		switch (copyFlag) {
		case 1:	// allow copy for acc
			flag |= PdfWriter.ALLOW_SCREENREADERS;
			break;
		case 2:	// allow copy
			flag |= PdfWriter.ALLOW_COPY;
			flag |= PdfWriter.ALLOW_SCREENREADERS;
			break;
		}

		// set permission for print
		switch (printFlag) {
		case 1:	// allow print degraded
			flag |= PdfWriter.ALLOW_DEGRADED_PRINTING;
			break;
		case 2:	// allow print high resolution
			flag |= PdfWriter.ALLOW_PRINTING;
			flag |= PdfWriter.ALLOW_DEGRADED_PRINTING;
			break;
		}

		// set permission for edit
		switch (editFlag) {
		case 1:	// allow assembly
			flag |= PdfWriter.ALLOW_ASSEMBLY;
			break;
		case 2:	// allow filling in form
			flag |= PdfWriter.ALLOW_FILL_IN;
			break;
		case 3:	// allow filling in form & modify annotations
			flag |= PdfWriter.ALLOW_FILL_IN
					| PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
			break;
		case 4:	// allow modify annotations & content & filling in form
			flag |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS
					| PdfWriter.ALLOW_MODIFY_CONTENTS
					| PdfWriter.ALLOW_FILL_IN;
			break;
		}

		// set permission for annotation
		if (_debug || isAllowedAnnotation) {
			flag |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
		}

		// make dest dir
		if (destFile.getParent() != null) destFile.getParentFile().mkdirs();

		PdfEncryptor.encrypt(reader,
							 new FileOutputStream(destFile),
							 crypt,	ownerPassword==null ? null : new String(ownerPassword, "ISO-8859-1"),
							 	userPassword==null ? null : new String(userPassword, "ISO-8859-1"), flag);

	}


	/**
	 * add watermark on PDF
	 * @param stamper PDF stamper object
	 */
	private void addWatermark(PdfStamper stamper) {
		_log.info("add watermark...");
		PdfReader reader = stamper.getReader();

		int n = reader.getNumberOfPages();

		// text to print on a background
		String text = "Test Contents";
		Font font = new Font(com.lowagie.text.Font.BOLD, 40);
		Phrase phrase = new Phrase(text, font);


		PdfContentByte cb;
		Rectangle pageRect;

		for (int i=1; i<=n; i++) {
			_log.debug("page[" + i + "]");
			// text over the existing page
			cb = stamper.getOverContent(i);
			pageRect = getPageRect(reader, i);

			// Same rotation swap as in protectPage, so the watermark is centered on the page as
			// displayed.
			if ((reader.getPageRotation(i) % 180) != 0) {
				pageRect = pageRect.rotate();
			}

			_log.debug("rotation = " + reader.getPageRotation(i)
					+ ", origin = (x:" + pageRect.getLeft()
					+ ", y:" + pageRect.getBottom() + ")"
					+ ", size = (w:" + pageRect.getWidth()
					+ ", h:" + pageRect.getHeight() + ")");

			cb.setColorFill(Color.RED);

			// set phrase on center of page
			ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, phrase,
										pageRect.getWidth()/2 + pageRect.getLeft(),
										pageRect.getHeight()/2 + pageRect.getBottom(), 0);
		}

	}


	/**
	 * add visible layer to cover PDF content
	 * @param stamper PDF stamper object
	 * @param opt option object
	 */
	private void addCoverPage(PdfStamper stamper, EncryptorOption opt)
				throws DocumentException, IOException, IllegalArgumentException, PdfLayerException {
		_log.info("add layer...");
		PdfReader reader = stamper.getReader();

		PdfLayer layer = null;
		PdfLayerMembership membership = null;

		// For "text2", layer and membership stay null; protectPage takes the form-field branch and
		// never uses them.
		if (opt.getLayerType().compareTo("text2") != 0) {
			// create layer
			layer = new PdfLayer(_krProtectLayerName, stamper.getWriter());
			membership = new PdfLayerMembership(stamper.getWriter());
			membership.addMember(layer);
			// ALLOFF makes anything tagged with this membership visible only while every member
			// layer, here just KRProtectLayer, is off. Annotations tagged in
			// putLayerMembershipToRichMedia therefore show only when the cover layer is hidden.
			membership.setVisibilityPolicy(PdfLayerMembership.ALLOFF);
		}

		int totalPage = reader.getNumberOfPages();

		if (opt.getIsAllPage()) {
			// if all pages is an object of protection, it executes a protection process.
			for (int pages = 1; pages <= totalPage; pages++) {
				protectPage(stamper, reader, layer, membership, opt, pages);
			}
		} else {
			// page number is assigned in a request object
			ArrayList<String> arrayList = opt.getPageNumber();

			for(int wLoop = 0; wLoop < arrayList.size(); wLoop++){

				String wStrPage = arrayList.get(wLoop).toString();

				// A range entry is "start-end", where "e" means the last page; for example, "3-e"
				// on a 10-page document protects pages 3 to 10. A start greater than the end
				// protects nothing.
				if(arrayList.get(wLoop).toString().contains("-")){
					// when page number format is a range
					String[] pageRange = arrayList.get(wLoop).toString().split("-");
					int wStartPage;
					int wEndPage;
					try {
						if(pageRange[0].compareTo("e") == 0){
							wStartPage = totalPage;
						} else {
							wStartPage = Integer.parseInt(pageRange[0]);
						}
						if(pageRange[1].compareTo("e") == 0){
							wEndPage = totalPage;
						} else {
							wEndPage = Integer.parseInt(pageRange[1]);
						}

					} catch (NumberFormatException nfe) {
						throw new java.lang.IllegalArgumentException("the page number that is designated is invalid.");
					}
					// Only the lower bound of the start and the upper bound of the end are
					// checked.
					if(wStartPage < 1 || wEndPage > totalPage){
						throw new java.lang.IllegalArgumentException("the page number that is designated is invalid.");
					}

					for (int pages = wStartPage; pages <= wEndPage; pages++){
						protectPage(stamper, reader, layer, membership, opt, pages);
					}
				} else {
					int pages;
					// when page number format is a single page
					try {
						pages = Integer.parseInt(wStrPage);
					} catch (NumberFormatException nfe) {
						throw new java.lang.IllegalArgumentException("the page number that is designated is invalid.");
					}
					// A single page outside 1..totalPage throws DocumentException, unlike the
					// IllegalArgumentException thrown for ranges and parse errors.
					if(pages < 1 || pages > totalPage){
						throw new DocumentException("the page number that is designated is invalid.");
					}
					protectPage(stamper, reader, layer, membership, opt, pages);
				}
			}
		}
	}


	/**
	 * hide Layer GUI in the Acrobat viewer
	 * @param stamper a PDF stamper object
	 * @param option the option object
	 * @throws PdfLayerException
	 */
	private void hideLayerGUI(PdfStamper stamper, EncryptorOption option) throws PdfLayerException {
		// Runs after addCoverPage, so the protect layer created there is part of the properties
		// edited here.
		if (option.getLayerType().compareTo("text2") == 0) {
			// no need to hide layer panel, if use text2 method
			return;
		}

		/*
		 * This process hides lists of layers in the Acrobat viewer.
		 * 1. Get a PdfOCProperties object from the PdfWriter object.
		 * 2. From this PdfOCProperties object, get /D dictionary.
		 * 3. Delete the LISTMODE and ORDER entries from the /D dictionary.
		 */
		PdfWriter writer = stamper.getWriter();
		PdfOCProperties ocp = null;

		try{
			// A failure while building the optional-content properties is reported as
			// PdfLayerException for an invalid layer structure.
			ocp = writer.getOCProperties();
		} catch (Exception e){
			throw new PdfLayerException("This PDF have invalid layers.", e);
		}

		if (ocp == null) {
			// OCProperties is null, this PDF has not layer.
			return;
		}

		Set<PdfName> ocpKeys = ocp.getKeys();
		_log.debug("/OCProperties = " + ocpKeys);

		PdfDictionary d = ocp.getAsDict(PdfName.D);
		if (d == null) {
			return;
		}

		Set<PdfName> dKeys = d.getKeys();
		_log.debug("/D = " + dKeys);

		// Without /ListMode and /Order in the default configuration, the viewer's layer panel has
		// nothing to list.
		d.remove(PdfName.LISTMODE);
		d.remove(PdfName.ORDER);
	}


	/**
	 * protect PDF by removing Catalog/Perms that escarate the authority for PDF
	 * This method is executed on encryption
	 * @param stamper stamper object
	 * @param opt option object
	 */
	private void removeAdobeReaderExtendSignature(PdfStamper stamper, EncryptorOption opt) {
		PdfReader reader = stamper.getReader();
		PdfDictionary catalog = reader.getCatalog();
		PdfDictionary perm = catalog.getAsDict(PdfName.PERMS);

		if (perm != null) {
			_log.info("remove /Perms dictionary from document catalog.");
			// Stamping changes the document, which would leave a usage-rights signature stored
			// under /Perms invalid, so the entry is dropped.
			catalog.remove(PdfName.PERMS);
		}
	}


	/**
	 * add page object for PPDF to PDF
	 * @param stamper PDF stamper object
	 * @param opt option object
	 */
	private void addPpdfAuthPage(PdfStamper stamper, EncryptorOption opt)
				throws IOException, DocumentException {
		_log.info("add ppdf forms...");
		PdfReader reader = stamper.getReader();

 		int pageNo = 1;
 		Rectangle pageRect = getPageRect(reader, pageNo);
 		int rotation = reader.getPageRotation(pageNo);

 		if ((rotation % 180) != 0) {
 			pageRect = pageRect.rotate();
		}

		addPpdfAuthForms(stamper, pageNo, pageRect, rotation, opt);
	}


	/**
	 * add forms for PPDF to PDF
	 * @param stamper PDF stamper object
	 * @param pageNo Page No
	 * @param pageRect page Rectangle
	 * @param rotation page rotation
	 */
	private void addPpdfAuthForms(PdfStamper stamper, int pageNo, Rectangle pageRect,
																int rotation, EncryptorOption opt)
				throws IOException, DocumentException {

		// object size and position
		int offsetX = (int)(pageRect.getWidth() / 2);
 		int offsetY = (int)(pageRect.getHeight() / 2);
 		int margin = 5;

 		int logoWidth = 90;
 		int logoHeight = 90;

 		int msgWidth = 350;
 		int msgHeight = 100;

 		int inputWidth = 300;
 		int inputHeight = 25;

 		int pinWidth = 100;
 		int pinHeight = 25;

 		int btnWidth = 100;
 		int bntHeight = 25;

 		int totalHeight = logoHeight + margin
 										+ msgHeight + margin
 										+ inputHeight + margin
 											+ bntHeight;
 		// Vertically centers the form block. totalHeight = 90+5+100+5+25+5+25 = 255; on an
 		// 842-point page place = (842-255)/2 + 255 = 293 + 255 = 548, the top of the logo.
 		int place = ((int)pageRect.getHeight() - totalHeight) / 2 + totalHeight;

 		Rectangle imgRect = new Rectangle(offsetX - (logoWidth / 2), place - logoHeight,
 														offsetX + (logoWidth / 2), place );
 		Rectangle msgRect = new Rectangle(offsetX - (msgWidth / 2), imgRect.getBottom() - margin - msgHeight,
 														offsetX + (msgWidth / 2), imgRect.getBottom() - margin);
 		Rectangle inputRect = new Rectangle(offsetX - (inputWidth / 2), msgRect.getBottom() - margin - inputHeight,
 														offsetX + (inputWidth / 2), msgRect.getBottom() - margin);
 		// The PIN field sits on the same row as the mail-address field.
 		Rectangle pinInputRect = new Rectangle(offsetX - (pinWidth / 2), msgRect.getBottom() - margin - pinHeight,
																offsetX + (pinWidth / 2), msgRect.getBottom() - margin);
 		Rectangle btnRect = new Rectangle(offsetX - (btnWidth / 2), inputRect.getBottom() - margin - bntHeight,
												offsetX + (btnWidth / 2), inputRect.getBottom() - margin);

		// 背景を作成
		PdfEditor.addTextFieldForBackground(stamper, pageNo, pageRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_BG, false);

		// PPDF 画面に必要なコンポーネント
		// イメージボタン
		PdfEditor.addPushButtonForImage(stamper, pageNo, imgRect, rotation,
				LABEL_BUTTON_BEPPDF_LOGO, opt.getLogoImageFile().getAbsolutePath(), false);
		// 説明文
		PdfEditor.addTextFieldForDescription(stamper, pageNo, msgRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_DESC1, opt.getPpdfMsg1_en(), false);
		// メールアドレス入力
		PdfEditor.addTextFieldForInputValue(stamper, pageNo, inputRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_MAILADDR, false );
		// 送信ボタン
		PdfEditor.addPushButtonForSubmit(stamper, pageNo, btnRect, rotation,
				LABEL_BUTTON_BEPPDF_SUBMIT_MAIL, "Submit", "beppdf.exec({code:1});", false );

		// PIN 入力画面コンポーネント
		// 説明文
		PdfEditor.addTextFieldForDescription(stamper, pageNo, msgRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_DESC2, opt.getPpdfMsg2_en(), false);
		// PIN コード入力
		PdfEditor.addTextFieldForInputValue(stamper, pageNo, pinInputRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_PINCODE, false );
		// 送信ボタン
		PdfEditor.addPushButtonForSubmit(stamper, pageNo, btnRect, rotation,
				LABEL_BUTTON_BEPPDF_SUBMIT_PIN, "Submit", "beppdf.exec({code:2});", false );

		//
		// HTTP リクエストに必要なパラメータ
		Rectangle paramRect = new Rectangle(0, 0, 100, 10);

		// メールアドレス
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_MAILADDRESS, false);
		// 言語
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_LANGUAGE, false);
		// オーナーID
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_OWNERID, false);
		// レスポンスタイプ
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_RESPONSETYPE, false);
		// PIN コード
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_PIN, false);
		// チェックコード
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_CHECKCODE, false);
		// ユーザーID
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_USERID, false);
		// コンテンツID
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_CONTENTSID, false);
		// OS 情報
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_OS, false);
		// ライブラリID
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_LIBRARYID, false);
		// コピー回数指定をするかどうか
		PdfEditor.addTextFieldForHttpParam(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_ENABLECOPYNUM, false);

		// 説明文（日本語）
		PdfEditor.addTextFieldForDescription(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_DESC1_JP, opt.getPpdfMsg1_jp(), false);
		// 説明文（日本語）
		PdfEditor.addTextFieldForDescription(stamper, pageNo, paramRect, rotation,
				LABEL_TEXT_FIELD_BEPPDF_DESC2_JP, opt.getPpdfMsg2_jp(), false);

	}


	/**
	 * add JavaScript on PDF
	 * @param stamper PDF stamper object
	 * @param domain target domain of web viewer
	 * @param isPPDF is PPDF enabled
	 */
	private void addJavaScript(PdfStamper stamper, String domain, boolean isPPDF)
			throws IOException, DocumentException {
		_log.info("add javascript...");

		// add javascript that are executed by open/close PDF events
		addDocumentLevelJavaScript(stamper, domain, isPPDF);

		// add did print event javascript
		addDocumentActionJavaScript(stamper, domain);

		// add page open event javascript
		addPageActionJavaScript(stamper, domain);
	}


	/**
	 * add document level JavaScript on PDF
	 * @param stamper PDF stamper object
	 * @param domain target domain of web viewer
	 * @param isPPDF is PPDF enabled
	 */

	private void addDocumentLevelJavaScript(PdfStamper stamper, String domain, boolean isPPDF)
			throws IOException, DocumentException {
		_log.debug("add DocumentLevelJavaScript...");

		// get javascript
		String js = PDFUtil.getDocumentJavaScriptOfBookend(_jsDir, _debug,
																isPPDF, domain);

		// get and set action
		PdfWriter writer = stamper.getWriter();
		PdfReader reader = stamper.getReader();
		PdfDictionary catalog = reader.getCatalog();

		// get catalog-names dictionary object
		PdfDictionary allnames = catalog.getAsDict(PdfName.NAMES);

		// A catalog without /Names, or without a JavaScript tree, gets a new empty dictionary that
		// is stored back below.
		if (allnames == null) {
			allnames = new PdfDictionary();
		}

		// get name-javascript dictionary object
		PdfDictionary jsnames = allnames.getAsDict(PdfName.JAVASCRIPT);

		if (jsnames == null) {
			jsnames = new PdfDictionary();
		}

		// add action to name tree
		HashMap<String, PdfObject> jsTree = PdfNameTree.readTree(jsnames);
		PdfIndirectObject refJs = writer.addToBody(PdfAction.javaScript(js, writer));
		jsTree.put(BOOKEND_JAVASCRIPT_NAME, refJs.getIndirectReference());
		PdfDictionary rawJs = PdfNameTree.writeTree(jsTree, writer);

		// put dictionary and reference to catalog
		allnames.put(PdfName.JAVASCRIPT, rawJs);
		catalog.put(PdfName.NAMES, allnames);
	}


	/**
	 * add did print action event JavaScript on PDF
	 * @param stamper PDF stamper object
	 * @param domain target domain of web viewer
	 */
	private void addDocumentActionJavaScript(PdfStamper stamper, String domain)
			throws IOException, DocumentException {
		_log.debug("add DocumentActionJavaScript...");

		// make did print javascript
		String releaseJs = "try{"
			+ "if(KRNS.t.hostContainer){"
			+ "var message=[\"event\",\"didprint\","
			+ "\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&result=\"+KRNS.result];"
			+ "KRNS.t.hostContainer.postMessage(message)"
			+ "}}catch(e){};";
		String debugJs = "try{"
			+ "if(KRNS.t.hostContainer){"
			+ "var message=[\"event\",\"didprint\","
			+ "\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&result=\"+KRNS.result];"
			+ "KRNS.Log(message);KRNS.t.hostContainer.postMessage(message)"
			+ "}}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e))};";

		// read javascript if jsdir is specified
		if (_jsDir.length() > 0){
			releaseJs = FileUtil.read(_jsDir + File.separator + "krauth_didprint.js", "UTF-8");
			debugJs = releaseJs;
		}

		String js = (_debug ? debugJs : releaseJs);

		PdfWriter writer = stamper.getWriter();
		PdfReader reader = stamper.getReader();
		PdfDictionary catalog = reader.getCatalog();

		// get current did print action javascript
		String orgJs = getAdditionalActionJavaScript(reader, catalog, PdfWriter.DID_PRINT);

		// Any existing DidPrint script runs first, then the added one. The combined script
		// replaces the old action.
		js = orgJs + js;

		// set action
		writer.setAdditionalAction(PdfWriter.DID_PRINT, PdfAction.javaScript(js, writer));
	}


	/**
	 * add page action event JavaScript on PDF page
	 * @param stamper PDF stamper object
	 * @param domain target domain of web viewer
	 */
	private void addPageActionJavaScript(PdfStamper stamper, String domain)
			throws IOException, DocumentException {
		_log.debug("add PageActionJavaScript...");

		// make page open javascript
		String releaseJs = "try{"
			+ "if(KRNS.t.hostContainer){"
			+ "var message=[\"event\",\"pageopen\","
			+ "\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum+\"&result=\"+KRNS.result];"
			+ "KRNS.t.hostContainer.postMessage(message)"
			+ "}}catch(e){};";
		String debugJs = "try{"
			+ "if(KRNS.t.hostContainer){"
			+ "var message=[\"event\",\"pageopen\","
			+ "\"contents_id=\"+KRNS.cid+\"&owner_id=\"+KRNS.oid+\"&page=\"+KRNS.t.pageNum+\"&result=\"+KRNS.result];"
			+ "KRNS.Log(message);KRNS.t.hostContainer.postMessage(message)"
			+ "}}catch(e){KRNS.Log(\"## error: \"+KRNS.Inspect(e))};";

		// read javascript if jsdir is specified
		if (_jsDir.length() > 0){
			releaseJs = FileUtil.read(_jsDir + File.separator + "krauth_pageopen.js", "UTF-8");
			debugJs = releaseJs;
		}

		String js = (_debug ? debugJs : releaseJs);

		// get current page javascript
		int totalPage = stamper.getReader().getNumberOfPages();

		PdfReader reader = stamper.getReader();
		PdfDictionary pageDict;
		String orgJs = "";

		for (int pageNo = 1; pageNo <= totalPage; pageNo++) {
			pageDict = reader.getPageN(pageNo);
			// Each page keeps its own existing PageOpen script, prepended to the shared added
			// script.
			orgJs = getAdditionalActionJavaScript(reader, pageDict, PdfWriter.PAGE_OPEN);

			// set action
			stamper.setPageAction(PdfWriter.PAGE_OPEN, PdfAction.javaScript(orgJs + js, stamper.getWriter()), pageNo);
		}
	}


	/**
	 * get additional action JavaScript
	 * @param reader PDF reader object
	 * @param dict PDF dictionary object on that get javascript
	 * @param eventName action event name (ex. "PageOpen", "DidPrint")
	 * @return JavaScript
	 * @throws IOException
	 */
	private String getAdditionalActionJavaScript(PdfReader reader,
								PdfDictionary dict, PdfName eventName)
									throws IOException {
		_log.debug("get AdditionalActionJavaScript...");

		String js = "";
		PdfDictionary aa;
		PdfDictionary action;
		PdfObject obj;

		aa = dict.getAsDict(PdfName.AA);
		// A missing /AA entry, event action or /JS entry yields "", so callers can always prepend
		// the result.
		if (aa == null) return js;

		action = aa.getAsDict(eventName);
		if (action == null) return js;

		obj = PdfReader.getPdfObjectRelease(action.get(PdfName.JS));
		if (obj == null)	return js;

		if (obj.isString()) {
			js = ((PdfString)obj).toString();
		} else if (obj.isStream()){
			RandomAccessFileOrArray file = reader.getSafeFile();
			byte[] bytes = PdfReader.getStreamBytes((PRStream)obj, file);
			StringBuffer sb = new StringBuffer();

			// A stream starting with the FE FF byte-order mark is decoded as UTF-16BE; otherwise
			// it is decoded as PDFDocEncoding.
			if (bytes.length >= 2 && bytes[0] == (byte) 0xfe && bytes[1] == (byte) 0xff)
				sb.append(PdfEncodings.convertToString(bytes, PdfObject.TEXT_UNICODE));
			else
				sb.append(PdfEncodings.convertToString(bytes, PdfObject.TEXT_PDFDOCENCODING));

			js = sb.toString();
		}

		return js;
	}


	/**
	 * remove null characters from unicode string in info dict
	 * @param dict PDF dictionary object
	 * @param name PDF name object
	 */
	private void overWriteInfoDict(PdfDictionary dict, PdfName name) {
		PdfString orgStr = dict.getAsString(name);

		if (orgStr == null) return;

		if (EncryptorUtil.isUnicodeStringBytes(orgStr.getBytes())) {
			// if this PDF string can be read as unicode string,
			// apply null characters trimming process.
			String orgString = orgStr.toUnicodeString();
			String trimmedString = EncryptorUtil.trimNullString(orgString);

			// The string is rewritten only when trimming actually removed characters; values that
			// are not Unicode are left as they are.
			if (orgString.length() != trimmedString.length()) {
				dict.put(name, new PdfString(trimmedString, PdfObject.TEXT_UNICODE));
			}
		}

	}


	/**
	 * overwrite info dict data. Delete null characters.
	 * @param srcFile input file
	 * @param destFile output file
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void refreshXMPMetaData(File srcFile, File destFile)
									throws IOException, DocumentException {
		_log.info("refresh metadata...");
		PdfReader reader = new PdfReader(srcFile.getCanonicalPath());

		PdfDictionary trail = reader.getTrailer();
		PdfDictionary info = trail.getAsDict(PdfName.INFO);
		if (info != null) {
			overWriteInfoDict(info, PdfName.TITLE);
			overWriteInfoDict(info, PdfName.AUTHOR);
			overWriteInfoDict(info, PdfName.KEYWORDS);
			overWriteInfoDict(info, PdfName.PRODUCER);
		}

		 // create XMP metadata so that keyword that is written to info dictionary can be copied to XMP
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(destFile.getCanonicalPath()));
		PdfWriter writer = stamper.getWriter();
		// Builds XMP from the info dictionary so the trimmed title, author and keywords carry over
		// into the metadata.
		writer.createXmpMetadata();
		stamper.close();

	}


	/**
	 * create permission string for XMP data
	 * @param isPPDFEnabled enable PPDF
	 * @param isCopyEnabled enable copy number authentication
	 * @return permission string
	 */
	private String createPermissionString(boolean isPPDFEnabled, boolean isCopyEnabled) {
		// Example: PPDF on and copy count off gives "ppd=1&ecn=0". The same string is written to
		// XMP, to the Info dictionary, and sized at addXMPMetaData.
		return String.format("ppd=%d&ecn=%d", (isPPDFEnabled ? 1 : 0), (isCopyEnabled ? 1 : 0));
	}


	/**
	 * add bookend XMPMetaData to copied XMP data
	 * @param stamper PDF stamper object
	 * @param dInfo distributor info string
	 * @param cInfo contents info object
	 * @param layerType layer type of this contents
	 * @param encType encryption type
	 * @param ownerId owner id of this contents
	 * @param isPPDFEnabled enable PPDF
	 * @param isCopyEnabled enable copy number authentication
	 * @param licenseHost license server host
	 * @param licensePort license server port
	 */
	private void addXMPMetaData(PdfStamper stamper, String dInfo, ContentsInfo cInfo,
										String layerType, int encType, int ownerId,
										boolean isPPDFEnabled, boolean isCopyEnabled,
										String licenseHost, int licensePort)
															throws Exception {
		_log.info("add metadata...");
		PdfReader reader = stamper.getReader();
		int pdfType = 1;

		// encType 2 gives pdfType 3. encType 1 gives 2 for layer type "text2" and 1 otherwise. Any
		// other encType keeps 1.
		switch (encType) {
		case 2:
			pdfType = 3;
			break;

		case 1:
			if (layerType.compareTo("text2") == 0) {
				pdfType = 2;
			} else {
				pdfType = 1;
			}
			break;
		default:
			break;
		}

		// server information
		String krnsLsn = licenseHost;
		// Port 80 is omitted from krns:lsn; host "h" with port 8080 gives "h:8080".
		if (licensePort != 80) {
			krnsLsn = krnsLsn + ":" + String.valueOf(licensePort);
		}

		// PPDF
		String krnsPpd = (isPPDFEnabled ? "1" : "0");

		// reserved size of the encrypted permission string
		String permission = createPermissionString(isPPDFEnabled, isCopyEnabled);
		int prmLen = permission.length();
		// Reserved width for the permission value. For "ppd=1&ecn=1" (11 chars): 4*11/3 = 14 with
		// integer division, 14 % 4 = 2, so prmLen_krns = 14 + 2 + 4 = 20.
		int prmEncLen = (4 * prmLen / 3);
		int prmLen_krns = prmEncLen + (prmEncLen % 4) + 4;

		// Writing UserInfo
		String krnsAfp = EncryptorUtil.createSizedString("", "*", 48);
		String sbSeed = "";
		String krnsLid = EncryptorUtil.createSizedString(sbSeed, "*", 48);
		String krnsAid = EncryptorUtil.createSizedString(sbSeed, "*", 48);
		String krnsCid = EncryptorUtil.createSizedString(sbSeed, "*", 48);
		String krnsDid = EncryptorUtil.createSizedString(sbSeed, "*", 48);

		// An empty name or distributor info is padded with "*" instead of spaces.
		String krnsPIF = EncryptorUtil.createSizedString(_name, (_name.length() > 0) ? " " : "*", 32);
		String krnsDIF = EncryptorUtil.createSizedString(dInfo, (dInfo.length() > 0) ? " " : "*", 32);
		String krnsPTP = String.valueOf(pdfType);
		String krnsOID = String.valueOf(ownerId);

		// This placeholder is filled with spaces to prmLen_krns. overWriteXMPData later writes the
		// real value over it byte for byte after <krns:prm>, so the width must cover what is
		// written there.
		String krnsPRM = EncryptorUtil.createSizedString(sbSeed, " ", prmLen_krns);

		String customKrns;
		String dcTitle;
		String dcAuthor;
		String dcSubject;
		StringBuffer xmpStrBuff;
		String krnsXmpString;

		// for KRNS custom namespace
		customKrns =
				XMP_DATA_KRNS_BEGIN
				+ "<krns:afp>" + krnsAfp + "</krns:afp>"
				+ "<krns:lid>" + krnsLid + "</krns:lid>"
				+ "<krns:aid>" + krnsAid + "</krns:aid>"
				+ "<krns:cid>" + krnsCid + "</krns:cid>"
				+ "<krns:did>" + krnsDid + "</krns:did>"
				+ "<krns:pif>" + krnsPIF + "</krns:pif>"
				+ "<krns:dif>" + krnsDIF + "</krns:dif>"
				+ "<krns:ptp>" + krnsPTP + "</krns:ptp>"
				+ "<krns:oid>" + krnsOID + "</krns:oid>"
				+ "<krns:ppd>" + krnsPpd + "</krns:ppd>"
				+ "<krns:lsn>" + krnsLsn + "</krns:lsn>"
				+ "<krns:prm>" + krnsPRM + "</krns:prm>"
				+ XMP_DATA_KRNS_END + "\n";

		// write <dc:title>, <dc:author>, <dc:subject> in XMP MetaData
		dcTitle = cInfo.get_title();
		dcAuthor = cInfo.get_author();
		dcSubject = cInfo.get_keywords();
		// The character class matches CR, LF and a literal "|", so each of these separates
		// keywords. Runs of separators produce empty entries, which the loop skips.
		String[] keywordsArray = dcSubject.split("[\r|\n|]");

		// From here on dcTitle holds the whole creator, title and subject XML fragment, not just
		// the title.
		dcTitle =
				"<dc:creator><rdf:Bag><rdf:li>"
				+ XmlUtil.escapeXmlChar(dcAuthor)
				+ "</rdf:li></rdf:Bag></dc:creator>"
				+ "<dc:title><rdf:Alt><rdf:li  xml:lang=\"x-default\">"
				+ XmlUtil.escapeXmlChar(dcTitle)
				+ "</rdf:li></rdf:Alt></dc:title>"
				+ "<dc:subject><rdf:Bag>";
		for (int i = 0; i < keywordsArray.length; i++) {
			if (keywordsArray[i].length() > 0) {
				dcTitle = dcTitle
						+ "<rdf:li>"
						+ XmlUtil.escapeXmlChar(keywordsArray[i])
						+ "</rdf:li>";
			}
		}
		dcTitle = dcTitle + "</rdf:Bag></dc:subject>";

		String pdfKeywords = "<pdf:Keywords>"
							+ XmlUtil.escapeXmlChar(dcSubject)
							+ "</pdf:Keywords>";

		// get original metadata written in the PDF dictionary
		byte[] xmpStr = reader.getMetadata();

		// write new metadata
		xmpStrBuff = new StringBuffer(new String(xmpStr, "UTF-8"));

		_log.debug("original XMP metadata: '" + xmpStrBuff + "'");

		// Each insert shifts the text after it, so every index is looked up again after the
		// previous insert. A missing marker gives -1, and insert then throws.
		int idx1 = xmpStrBuff.indexOf(XMP_DATA_RDF_BEGIN);
		// The krns block goes before the first rdf:Description.
		xmpStrBuff.insert(idx1, customKrns);

		int idx2 = xmpStrBuff.indexOf("<dc:format>");
		// The creator, title and subject fragment goes before <dc:format>.
		xmpStrBuff.insert(idx2, dcTitle);

		int idx3 = xmpStrBuff.indexOf("<pdf:Producer>");
		// pdf:Keywords goes before <pdf:Producer>.
		xmpStrBuff.insert(idx3, pdfKeywords);

		krnsXmpString = xmpStrBuff.toString();

		stamper.setXmpMetadata(krnsXmpString.getBytes("UTF-8"));

		// Writing Document Info
		krnsAfp = EncryptorUtil.createSizedString("", " ", 96);
		krnsLid = EncryptorUtil.createSizedString("", " ", 96);
		krnsAid = EncryptorUtil.createSizedString("", " ", 96);
		krnsCid = EncryptorUtil.createSizedString("", " ", 96);
		krnsDid = EncryptorUtil.createSizedString("", " ", 96);

		krnsPIF = EncryptorUtil.createSizedString(_name, " ", 64);
		krnsDIF = EncryptorUtil.createSizedString(dInfo, " ", 64);
		// Info dictionary slots are twice the XMP width (40 for the example above).
		// ovnerWriteInfoDictData rejects any value whose encrypted and escaped bytes exceed the
		// slot.
		krnsPRM = EncryptorUtil.createSizedString("", " ", 2 * prmLen_krns);

		HashMap<String, String> moreInfo = new HashMap<String, String>();
		moreInfo.put("Krnsafp", krnsAfp);
		moreInfo.put("Krnslid", krnsLid);
		moreInfo.put("Krnsaid", krnsAid);
		moreInfo.put("Krnscid", krnsCid);
		moreInfo.put("Krnsdid", krnsDid);
		moreInfo.put("Krnspif", krnsPIF);
		moreInfo.put("Krnsdif", krnsDIF);
		moreInfo.put("Krnsptp", krnsPTP);
		moreInfo.put("Krnsoid", krnsOID);
		moreInfo.put("Krnsppd", krnsPpd);
		moreInfo.put("Krnslsn", krnsLsn);
		moreInfo.put("Krnsprm", krnsPRM);

		stamper.setMoreInfo(moreInfo);
	}


	/**
	 * overwrite XMP value data
	 * @param f input file
	 * @param docId document id
	 * @param tag begin tag
	 * @param value meta data caluses
	 * @throws Exception
	 */
	private void ovnerWriteXMPData(RandomAccessFile f, String docId, String tag, String value)
															throws Exception {
		String encValue = EncryptorUtil.encryptXMPData(value, docId);

		// search position to embed cid
		long start = FileUtil.find(f, tag.getBytes());

		// A missing tag aborts the overwrite with PdfException instead of writing at an arbitrary
		// position.
		if (start == -1) throw new PdfException(tag + " not found.");

		// The write starts right after the begin tag; tag.length() works as a byte offset only
		// because the tags are ASCII. writeBytes keeps only the low byte of each char.
		f.seek(start + tag.length());	// set file pointer next to begin tag
		f.writeBytes(encValue);
	}


	/**
	 * overwrite XMP data to destination file
	 * @param file file
	 * @param cid content ID
	 * @throws Exception
	 */
	private void overWriteXMPData(File file, String cid, boolean isPPDFEnabled, boolean isCopyEnabled)
															throws Exception {
		_log.info("write contents id...");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			// The document ID comes from the encrypted output file. Values encrypted with it are only
			// valid once encryption has fixed that ID, which is why this runs after encrypt().
			String documentID = EncryptorUtil.getDocumentID(raf);
			_log.debug("documentID = " + documentID);

			// overwrite values
			ovnerWriteXMPData(raf, documentID, "<krns:cid>", cid);
			String permission = createPermissionString(isPPDFEnabled, isCopyEnabled);
			ovnerWriteXMPData(raf, documentID, "<krns:prm>", permission);
		} finally {
			raf.close();
		}
	}


	/**
	 * overwrite info dictionary value data
	 * @param f input file
	 * @param documentID document id
	 * @param key key of info dict
	 * @param value value to overwrite
	 * @param decrypt pdf arcfour descrypt object
	 * @throws Exception
	 */
	private void ovnerWriteInfoDictData(RandomAccessFile f, String documentID,
											String key, String value, PdfEncryption decrypt)
																throws Exception {
		_log.debug("overwrite info dict data: " + key + ", " + value);
		String encValue = EncryptorUtil.encryptXMPData(value, documentID);
		_log.debug("encryptedValue = " + encValue);

		// search position of key
		long keyPosition = FileUtil.find(f, key.getBytes());
		if (keyPosition == -1) {
			throw new PdfException(key + " not found.");
		}

		// search start position of encrypted string object
		long stringPosition = PDFUtil.getStartStringPosition(f, keyPosition, -1L);
		if (stringPosition == -1) {
			throw new PdfException("start string position of " + key + " not found.");
		}

		// search length of encrypted string object
		long endStringPosition = PDFUtil.getEndStringPosition(f, stringPosition, -1L);
		if (endStringPosition == -1) {
			throw new PdfException("end string position of " + key + " not found.");
		}

		// add +1 to remove "("
		stringPosition = stringPosition + 1;
		// Bytes from just after "(" up to endStringPosition form the slot; for example, positions
		// 101 to 111 give strSize 10.
		int strSize = (int) (endStringPosition - stringPosition);

		_log.debug("string from: " + stringPosition + ", to: " + endStringPosition);

		// ArcFour encryption
		byte[] strValue = PDFUtil.escapePdfStringData(decrypt.encryptByteArray(encValue.getBytes("UTF-8")));

		// The slot cannot grow in place, so a value whose encrypted and escaped form is longer
		// than the reserved string fails here rather than overwriting the bytes that follow.
		if (strValue.length > strSize) throw new Exception("encData size is too large.");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(strValue);
		baos.write(')');
		// Writes strSize + 1 bytes: the value, a closing ")", then spaces. With strSize 10 and a
		// 6-byte value that is 6 + 1 + 4 = 11 bytes. The file length and every later byte offset
		// stay unchanged.
		for (int i = 0; i < strSize - strValue.length; i++) {
			baos.write(' ');
		}

		// write final string
		f.seek(stringPosition);
		f.write(baos.toByteArray());
	}


	/**
	 * overwrite info dictionary data
	 * @param file destination file
	 * @param ownerKey owner key
	 * @param cid content ID
	 * @throws Exception
	 */
	private void overWriteInfoDict(File file, byte[] ownerKey, String cid, boolean isPPDFEnabled, boolean isCopyEnabled)
																throws Exception {
		// For encType 1 this gets the user password and for encType 2 the owner password. Both are
		// mkey.getKey(), so the key always opens the file.
		PdfReader reader = new PdfReader(file.getAbsolutePath(), ownerKey);

		PdfDictionary trailer = reader.getTrailer();

		PdfIndirectReference iref = trailer.getAsIndirectObject(new PdfName("Info"));

		PdfEncryption decrypt = PdfInternalAccess.getDecrypt(reader);
		// Standard PDF encryption derives a separate key for each object from its object and
		// generation numbers. Strings in the Info dictionary therefore need the Info object's
		// number and generation.
		decrypt.setHashKey(iref.getNumber(), iref.getGeneration());

		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			String documentID = EncryptorUtil.getDocumentID(raf);

			// overwrite values
			ovnerWriteInfoDictData(raf, documentID, "/Krnscid", cid, decrypt);
			String permission = createPermissionString(isPPDFEnabled, isCopyEnabled);
			ovnerWriteInfoDictData(raf, documentID, "/Krnsprm", permission, decrypt);
		} finally {
			raf.close();
			reader.close();
		}

	}


	/**
	 * check that b is inculded in bytes
	 * @param bytes target bytes
	 * @param b char equivalent to check that is included
	 * @return If b is included in bytes, return true
	 */
	static boolean isIncludeByte(byte bytes[], char b)  {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == b) return true;
		}
		return false;
	}


	/**
	 * overwrite invalid XMP data
	 * @param target target file
	 * @param tagName tag name
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws PdfException
	 */
	private void overWriteInvalidXMPData( File target, String tagName )
											throws FileNotFoundException, IOException, PdfException {
		String beginTag = "<" + tagName	+ ">";
		String endTag = "</" + tagName + ">";

		RandomAccessFile fp = new RandomAccessFile( target, "rw" );
		long beginPos = FileUtil.find( fp, beginTag.getBytes() );
		if( beginPos == -1 ) throw new PdfException( beginTag + " not found." );

		beginPos += beginTag.length();
		long endPos = FileUtil.find( fp, endTag.getBytes(), beginPos, -1L );
		if( endPos == -1 ) throw new PdfException( endTag + " not found." );

		// Byte length between the end of the begin tag and the start of the end tag; this many
		// bytes are read and possibly rewritten.
		int posSize = (int)(endPos - beginPos);
		byte[] malStr = new byte[posSize];
		fp.seek( beginPos );
		fp.read( malStr, 0, posSize );
		// Only values containing a NUL byte are blanked. They become spaces of the same length, so
		// nothing after them in the file moves.
		if( isIncludeByte( malStr, '\0') ) {
			if( malStr[0] != (byte)0xff && malStr[0] != (byte)0xfe ) {
				String strTemp = EncryptorUtil.createSizedString( "", " ", posSize );
				fp.seek( beginPos );
				fp.write( strTemp.getBytes() );
			}
		}
		fp.close();
	}


	/**
	 * add text field KRText to PDF document for debugging
	 * @param stamper PDF stamper object
	 */
	private void addDebugTextField(PdfStamper stamper)
			throws IOException, DocumentException {

		_log.info("add debug text field...");
		int pageNo = 1;

		// get page rect
		PdfWriter writer = stamper.getWriter();
		PdfReader reader = stamper.getReader();
		Rectangle pageRect = getPageRect(reader, pageNo);

		// create text field for debug output
		TextField tf = new TextField(writer,
				new Rectangle(pageRect.getLeft() + 10, pageRect.getBottom() + 10,
						pageRect.getLeft() + 500, pageRect.getBottom() + 300),
				"KRText");

		tf.setOptions(TextField.MULTILINE | TextField.DO_NOT_SPELL_CHECK);
		PdfFormField f = tf.getTextField();

		stamper.addAnnotation(f, pageNo);
	}


	/**
	 * add text field KRAuthText to PDF document to show author's text
	 * @param stamper PDF stamper object
	 */
	private void addKRAuthTextField(PdfStamper stamper)
			throws IOException, DocumentException {

		int pageNo = 1;

		// get page rect
		PdfWriter writer = stamper.getWriter();
		PdfReader reader = stamper.getReader();
		Rectangle pageRect = getPageRect(reader, pageNo);

		// create text field to set author's text
		TextField tf = new TextField(writer,
				new Rectangle(pageRect.getLeft(), pageRect.getBottom(),
						pageRect.getLeft() + 100, pageRect.getBottom() + 10),
				KR_AUTH_TEXT_FIELD_NAME);

		tf.setVisibility(TextField.HIDDEN);
		StringBuffer sbInitNum = new StringBuffer();
		// The hidden field is pre-filled with _krAuthTextSize (48) "*" characters.
		for (int i = 0; i < _krAuthTextSize; i++) {
			sbInitNum.append("*");
		}
		tf.setText(sbInitNum.toString());
		PdfFormField f = tf.getTextField();

		stamper.addAnnotation(f, pageNo);
	}


	/**
	 * put layer member to rich media object on the layer
	 * @param pageNo page No
	 * @param reader PDF reader object
	 * @param membership layer object
	 */
	private void putLayerMembershipToRichMedia(int pageNo, PdfReader reader, PdfLayerMembership membership) {
		PdfDictionary page = reader.getPageN(pageNo);
		PdfArray annots = page.getAsArray(PdfName.ANNOTS);

		if (annots == null) return;

		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = annots.getAsDict(i);
			PdfName subType = annot.getAsName(PdfName.SUBTYPE);
			if (subType == null) return;

			String subTypeName = subType.toString();

			if (subTypeName.compareTo("/RichMedia") == 0
					|| subTypeName.compareTo("/3D") == 0
					|| subTypeName.compareTo("/Widget") == 0) {
				// Rich media, 3D and widget annotations are drawn above page content, so the white
				// layer rectangle alone does not cover them. Tagging them ties their visibility to
				// the cover layer.
				annot.put(PdfName.OC, membership);
			}
		}
	}


	/**
	 * add dummy text to Cb
	 * @param cb the content byte
	 * @param rect page rectangle
	 * @param num number of text
	 */
	private void addRandomText(PdfContentByte cb, Rectangle rect, int num) {
		String text = PDFUtil.generateDummyText();
		// Dummy text is white; each copy gets a random size of 10 to 50 and a random point inside
		// rect.
		cb.setColorFill(Color.WHITE);

		for (int i = 0; i < num; i++) {
			// set phrase
			Font font = new Font(Font.BOLD, Utility.getRangedRandom(10, 50), Font.BOLD);
			Phrase phrase = new Phrase(text, font);

			// set phrase at a random position on the page
			ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, phrase,
					rect.getLeft() + Utility.getRangedRandom(0, (int) rect.getWidth()),
					rect.getBottom() + Utility.getRangedRandom(0, (int) rect.getHeight()), 0);

		}
	}


	/**
	 * protect a page using layer I/F
	 * @param stamper PDF stamper object
	 * @param reader PDF reader object
	 * @param layer PDF layer object
	 * @param membership PDF layer member object
	 * @param option EncryptorOption object including options
	 * @param pageNo page No
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void protectPage(PdfStamper stamper, PdfReader reader,
			PdfLayer layer, PdfLayerMembership membership, EncryptorOption option, int pageNo)
					throws IOException, DocumentException {
		_log.debug("page[" + pageNo + "]");
		PdfContentByte contentByte;
		Rectangle pageRect = getPageRect(reader, pageNo);

		// if page have rotation, swap width and height
		if ((reader.getPageRotation(pageNo) % 180) != 0) {
			pageRect = pageRect.rotate();
		}

		_log.debug("rotation = " + reader.getPageRotation(pageNo)
				+ ", origin = (x:" + pageRect.getLeft()
				+ ", y:" + pageRect.getBottom() + ")"
				+ ", size = (w:" + pageRect.getWidth()
				+ ", h:" + pageRect.getHeight() + ")");

		if (option.getLayerType().compareTo("text2") == 0) {
			// if layer type is text2, put forms instead of contents on PDF.
			PdfWriter writer = stamper.getWriter();
			TextField tf = new TextField(writer,
					new Rectangle(pageRect.getLeft(), pageRect.getBottom(),
							pageRect.getRight(), pageRect.getTop()),
					"KRProtectField" + pageNo);
			tf.setBackgroundColor(Color.white);
			tf.setAlignment(Element.ALIGN_CENTER);
			tf.setFontSize(24);
			tf.setText(option.getLayerTextMsg());
		    stamper.addAnnotation(tf.getTextField(),pageNo);

		} else {
			// case of text or image

			// initialize content byte
			contentByte = stamper.getOverContent(pageNo);

			// begin of layer and set for contents
			contentByte.beginLayer(layer);
			contentByte.setColorFill(Color.WHITE);
			contentByte.rectangle(pageRect.getLeft(), pageRect.getBottom(), pageRect.getWidth(), pageRect.getHeight());
			contentByte.fill();

			// check draw only for 1st page
			boolean isDrawText = true;
			// With the lightweight layer, pages after the first get only the white fill and any
			// dummy text, not the message or image.
			if (option.getLightweightLayer() == true && pageNo != 1) {
				isDrawText = false;
			}

			// add contents to layer
			if (option.getDummyTextNum() > 0) {
				addRandomText(contentByte, pageRect, option.getDummyTextNum());
			}

			if (isDrawText
					&& option.getLayerType().compareTo("text") == 0) {

				// set phrase
				String text = option.getLayerTextMsg();
				com.lowagie.text.Font font = new Font(com.lowagie.text.Font.BOLD, 20);
				Phrase phrase = new Phrase(text, font);

				drawTextMessage(contentByte, pageRect, phrase);

			} else if (isDrawText
					&& option.getLayerType().compareTo("image") == 0) {

				// load image
				String imgPath = option.getLayerImagePath();
				Image img = Image.getInstance(imgPath);

				drawImage(contentByte, pageRect, img);

			} else if (isDrawText
					&& option.getLayerType().compareTo("pdf") == 0) {

				// load PDF page as a image
				PdfReader pdfReader = new PdfReader(option.getLayerPDFPath());
				PdfImportedPage pdfPage = stamper.getImportedPage(pdfReader, 1);
				Image img = Image.getInstance(pdfPage);

				drawImage(contentByte, pageRect, img);

			}

			// end of layer
			contentByte.endLayer();

			// put layer to rich media object
			putLayerMembershipToRichMedia(pageNo, reader, membership);
		}
	}


	/**
	 * draw text message on layer
	 * @param contentByte PdfContentByte object
	 * @param pageRect Page rect
	 * @param payload Phrase object (payload message as a text)
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void drawTextMessage(PdfContentByte contentByte, Rectangle pageRect, Phrase payload)
			throws IOException, DocumentException {
		contentByte.setColorFill(Color.BLACK);

		// set phrase on center of page
		ColumnText.showTextAligned(contentByte, Element.ALIGN_CENTER, payload,
										pageRect.getWidth()/2 + pageRect.getLeft(),
										pageRect.getHeight()/2 + pageRect.getBottom(), 0);
	}


	/**
	 * draw image on layer
	 * @param contentByte PdfContentByte object
	 * @param pageRect Page rect
	 * @param img Imported Image
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void drawImage(PdfContentByte contentByte, Rectangle pageRect, Image img)
			throws IOException, DocumentException {
		// make image template that is scaled properly
		img.scaleToFit(pageRect.getWidth(), pageRect.getHeight());

		// center the image along the axis that has spare space
		if (pageRect.getWidth() != img.getScaledWidth()) {
			float x = (pageRect.getWidth() - img.getScaledWidth()) / 2;
			contentByte.addImage(img, img.getScaledWidth(), 0, 0, img.getScaledHeight(), x, 0);
		} else if (pageRect.getHeight() != img.getScaledHeight()) {
			float y = (pageRect.getHeight() - img.getScaledHeight()) / 2;
			contentByte.addImage(img, img.getScaledWidth(), 0, 0, img.getScaledHeight(), 0, y);
		} else {
			contentByte.addImage(img, img.getScaledWidth(), 0, 0, img.getScaledHeight(), 0, 0);
		}
	}


	/**
	 * get page rect
	 * @param reader PdfReader object
	 * @param pageNo Page No
	 * @return Rectangle object
	 */
	private Rectangle getPageRect(PdfReader reader, int pageNo) {
		Rectangle pageSize = reader.getPageSize(pageNo);
		Rectangle cropBox = reader.getCropBox(pageNo);

		// The crop box is used when present, so covers and centering follow the visible area
		// rather than the full media box.
		if (cropBox != null) {
			pageSize = cropBox;
		}

		return pageSize;
	}


}
