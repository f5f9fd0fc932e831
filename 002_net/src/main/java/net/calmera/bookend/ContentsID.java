/*
 * Works out a contents ID string for a file, choosing the method from its numeric file type. Plain
 * formats hash the whole file with MD5 and return the digest in base16. TYPE_KRPDF and TYPE_KRPDFX
 * read an encrypted krns:cid value and decrypt it with the PDF's document ID. The KR EPUB family
 * reads the ContentsID node from bookend.xml inside the zip. Other KR types hand off to the
 * office, link-file or video helpers.
 */
package net.calmera.bookend;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.exception.PdfException;
import net.calmera.bookend.link.LinkFileUtil;
import net.calmera.bookend.office.EncryptedOfficeUtil;
import net.calmera.bookend.videoaudio.VideoAudioFileEncoder;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

public class ContentsID {

	/**
	 * Each case either assigns contentsId or throws, so the empty starting value is never returned
	 * by this method itself; a type left out of every case raises IllegalArgumentException.
	 */
	public static String getContentsID(int filetype, File input) throws Exception{
		
		String contentsId = "";
		
		switch(filetype){
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_BEC:
		case ContentsFileType.TYPE_MCM:
		case ContentsFileType.TYPE_EPUBX:
		case ContentsFileType.TYPE_EPUBXF:
		case ContentsFileType.TYPE_EPA:
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_MCMS:
		case ContentsFileType.TYPE_EPUBXFS:
		case ContentsFileType.TYPE_WCA:
		case ContentsFileType.TYPE_EPUBS:
		case ContentsFileType.TYPE_SHUNET:
		case ContentsFileType.TYPE_XLSM:
			contentsId = getContentsID_PLAIN(input);
			break;

		case ContentsFileType.TYPE_KRPDF:
			contentsId = getContentsID_KRPDF(input);
			break;
			
		case ContentsFileType.TYPE_KRPDFX:
			contentsId = getContentsID_KRPDFX(input);
			break;
			
		case ContentsFileType.TYPE_KREPUB:
		case ContentsFileType.TYPE_KRBEC:
		case ContentsFileType.TYPE_KREPA:
		case ContentsFileType.TYPE_KRWCA:
		case ContentsFileType.TYPE_KREPUBB:
			contentsId = getContentsID_KREPUB(input);
			break;
			
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_KRXLSM:
			contentsId = EncryptedOfficeUtil.getContentsID(input, filetype);
			break;
		case ContentsFileType.TYPE_KRMCMS:
		case ContentsFileType.TYPE_KREPUBXFS:
		case ContentsFileType.TYPE_KREPUBS:
		case ContentsFileType.TYPE_KRSHUNET:
			contentsId = LinkFileUtil.getFileData(input).get_contentsID(); 
			break;
		case ContentsFileType.TYPE_BEMP4:
		case ContentsFileType.TYPE_KRMP4:
		    contentsId = VideoAudioFileEncoder.getContentsID(input);
		    break;
		default:
			throw new IllegalArgumentException("file type=" + filetype + " is not supported.");
		}
		
		return contentsId;
	}
	
	/**
	 * Parses the PDF and takes both its XMP metadata and its document ID. Returns null when the
	 * extracted krns:cid text is empty; otherwise that text is decrypted using the document ID.
	 */
	private static String getContentsID_KRPDF(File input) throws Exception{
		PdfReader reader = new PdfReader(input.getCanonicalPath());
		byte[] xmpData = reader.getMetadata();
		String docId = EncryptorUtil.getDocumentID(reader);
		String encryptedCid = XmlUtil.getXmpData(new String(xmpData), "krns:cid");
		if(encryptedCid.length() == 0){
			return null;
		}
		return EncryptorUtil.decryptXMPData(encryptedCid, docId);
	}
	
	/**
	 * Unlike getContentsID_KRPDF, this scans raw file bytes instead of parsing the PDF. It finds
	 * the opening tag, then searches for the closing tag only from after it. A missing tag throws
	 * PdfException.
	 */
	private static String getContentsID_KRPDFX(File input) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(input, "r");
		try {
		String docId = EncryptorUtil.getDocumentID(raf);
		
		final String _T_cid = "<krns:cid>";
		final String _T_cid_end = "</krns:cid>";
		long start, end;
		
		start = FileUtil.find(raf, _T_cid.getBytes());
		if(start == -1){
			throw new PdfException("<krns:cid> not found.");
		}
		// Skipping the tag text makes start the first byte of the value; the tag is ASCII, so its
		// char length equals its byte length. For example, a tag found at offset 100 gives start
		// 110.
		start += _T_cid.length();
		
		end = FileUtil.find(raf, _T_cid_end.getBytes(), start, -1);
		if(end == -1){
			throw new PdfException("</krns:cid> not found.");
		}
		
		// The value spans end minus start bytes, e.g. start 110 and end 150 read 40 bytes.
		byte[] cid = new byte[(int) (end-start)];
		raf.seek(start);
		raf.read(cid);
		raf.close();
		
		return EncryptorUtil.decryptXMPData(new String(cid), docId);
		} finally {
			raf.close();
		}
	}
	
	private static String getContentsID_KREPUB(File epubFile) throws Exception{
		byte[] contents = ZipUtil.extractFileData(epubFile.getPath(), "bookend.xml");
		return XmlUtil.getXmlNodeValue(new String(contents), "ContentsID");
	}
	
	/**
	 * Feeds the file to MD5 in reads sized by available(), each at most CHUNK bytes, and
	 * base16-encodes the 16-byte digest. An empty file skips the loop and yields the digest of no
	 * data.
	 */
	public static String getContentsID_PLAIN(File f) throws Exception{
		int CHUNK = 4096;		// MagicNumber
    	MessageDigest md= MessageDigest.getInstance("MD5");
    	byte[] buf;
    	FileInputStream finput = new FileInputStream(f.getPath());
    	try {
    	while(finput.available()>0){
    		// For a 10000-byte file the read sizes are 4096, 4096, then 1808.
    		int size = (finput.available() > CHUNK) ? CHUNK : finput.available(); 
    		buf= new byte[size];
    		finput.read(buf, 0, size);
    		md.update(buf);
    	}
    	
    	return Utility.base16enc(md.digest());
    	} finally {
    		finput.close();
    	}
	}
}
