/*
 * Reads back the marks embedded in a PDF. process loads the stream with PDFBox. getInvisibleData
 * then decodes the BEEMB strings in the trailer, Info and Encrypt dictionaries through
 * SocialDRMUtil.decodeInvisibleData. Next, getContentStreamData scans every content stream that
 * carries a BEEMBType key, pulls out its literal strings as UTF-16BE text and maps them to page
 * slots by type. Everything is copied into a PDFInfoData as strings before the document is closed
 * in the finally block.
 */
package net.calmera.bookend.socialdrm.pdf;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;

public class PDFInfoProcessor {

    private static Logger _log = 
            LogManager.getLogger(PDFInfoProcessor.class);


	public static PDFInfoData process(InputStream inputStream)
			throws IOException, DocumentException, DataFormatException {
        
        PDFInfoData pidata = new PDFInfoData();  
		// PDF情報のロード
        PDDocument doc = PDDocument.load(inputStream);
        
        // The two readers fill separate parts of pidata, so their order does not change the
        // result. The document is closed even if either one throws.
        try {
            // 不可視データの取得
            getInvisibleData(doc, pidata);
            // コンテントストリームからデータの取得
            getContentStreamData(doc, pidata);
        } finally {
            if( doc != null )
                doc.close();
        }
        
        return pidata;
	}

	
	private static void getInvisibleData(PDDocument doc, PDFInfoData pidata)
			throws IOException, DocumentException, DataFormatException {
        // The same key name that PDFPrepareProcessor.addWatermarkInvisible writes into the
        // trailer, Info and Encrypt dictionaries.
        COSName bemb_key = COSName.getPDFName("BEEMB");
		
        // trailer辞書の取得
        COSDictionary trailer = doc.getDocument().getTrailer();
        // A missing trailer is reported as an unchecked IllegalArgumentException, not as one of
        // the declared exceptions.
        if (trailer == null) {
            throw new IllegalArgumentException("trailer dict is not found.");
        }
        
        String trailerDictData = null;
        String infoDictData = null;
        String encryptDictData = null;
        
        // The value is cast to COSString, so a BEEMB entry of any other PDF type makes this throw
        // ClassCastException.
        if( trailer.containsKey(bemb_key )) {
        	COSString cosstr = (COSString)trailer.getDictionaryObject(bemb_key);
        	_log.debug("trailer dict data = " + Utility.base16enc(cosstr.getBytes()) );
        	trailerDictData = SocialDRMUtil.decodeInvisibleData(cosstr.getBytes());
        }
        // Info is read only when it exists and holds BEEMB. Otherwise infoDictData stays null, so
        // DictData can end up with any mix of null and decoded fields.
        if (trailer.containsKey(COSName.INFO) && trailer.getCOSDictionary(COSName.INFO).containsKey(bemb_key)) {
            // Info辞書
            COSDictionary info = (COSDictionary)trailer.getDictionaryObject(COSName.INFO);
            COSString cosstr = (COSString)info.getDictionaryObject(bemb_key);
       		_log.debug("info dict data = " + Utility.base16enc(cosstr.getBytes()) );
       		infoDictData = SocialDRMUtil.decodeInvisibleData(cosstr.getBytes());
        }
        if (trailer.containsKey(COSName.ENCRYPT) && trailer.getCOSDictionary(COSName.ENCRYPT).containsKey(bemb_key)) {
            // encrypt辞書
            COSDictionary encrypt = (COSDictionary)trailer.getDictionaryObject(COSName.ENCRYPT);
            COSString cosstr = (COSString)encrypt.getDictionaryObject(bemb_key);
       		_log.debug("encrypt dict data = " + Utility.base16enc(cosstr.getBytes()) );
       		encryptDictData = SocialDRMUtil.decodeInvisibleData(cosstr.getBytes());
        }
        
        // The argument order is info, trailer, encrypt, matching setDictData's parameter order
        // rather than the order the values were read.
        pidata.setDictData(infoDictData, trailerDictData, encryptDictData);
	}

	
    /**
     * PDFBox numbers pages from 0, so i runs from 0 to nPage-1. PDFPrepareProcessor loops over the
     * same pages from 1 with iText.
     */
    private static void getContentStreamData(PDDocument doc, PDFInfoData pidata) throws IOException {
        COSName type_key = COSName.getPDFName("BEEMBType");
        PDPage page;
        PDStream contents;
        int nPage = doc.getNumberOfPages();
        for(int i=0; i<nPage; i++) {
        	_log.debug("page: " + i);
        	page = doc.getPage(i);
        	Iterator<PDStream> it = page.getContentStreams();
        	while(it.hasNext()) {
        		contents = it.next();
        		COSStream stream = contents.getCOSObject();
        		// Only streams tagged with BEEMBType are parsed, which is the over-content
        		// PDFPrepareProcessor adds. The page's own content streams are skipped.
        		if( stream.containsKey(type_key) ) {
					byte[] streamBytes = contents.toByteArray();
					_log.debug("stream data = " + new String(streamBytes));
					ArrayList<String> dataarray = getEmbedDataFromContentStream(streamBytes);
					// The integer is turned back into its decimal text because BEEMBValue is built
					// from a string, the same form PDFPrepareProcessor passes to new Integer when
					// writing the key.
					int typenum = stream.getInt(type_key);
					BEEMBValue type = new BEEMBValue(String.valueOf(typenum));

					String visibleData1 = null;
					String visibleData2 = null;
					String visibleData3 = null;
					String transparentData1= null;
					String transparentData2 = null;

					// Types other than WholePage and Default add no PageData, so such a stream
					// leaves no entry at all.
					switch (type.getType()){
					// Index mapping for WholePage: 0 goes to transparentData1, 1 to
					// transparentData2, 2 to visibleData2 and 3 to visibleData1. For example,
					// [a,b,c,d] gives t1=a, t2=b, v2=c, v1=d. visibleData3 stays null, and strings
					// beyond index 3, such as further diagonal lines, are dropped.
					case WholePage:
						transparentData1 = (dataarray.size() > 0) ? dataarray.get(0) : null;
						transparentData2 = (dataarray.size() > 1) ? dataarray.get(1) : null;
						visibleData2 = (dataarray.size() > 2) ? dataarray.get(2) : null;
						visibleData1 = (dataarray.size() > 3) ? dataarray.get(3) : null;
						pidata.addPageData(visibleData1, visibleData2, visibleData3, transparentData1, transparentData2);
						break;
					// For Default, indices 0 to 4 map in order to visible 1 to 3 and then
					// transparent 1 and 2. This matches the stamping order, where the header,
					// center and footer are drawn before the transparent and search text. With
					// only three strings, both transparent fields stay null.
					case Default:
						visibleData1 = (dataarray.size() > 0) ? dataarray.get(0) : null;
						visibleData2 = (dataarray.size() > 1) ? dataarray.get(1) : null;
						visibleData3 = (dataarray.size() > 2) ? dataarray.get(2) : null;
						transparentData1= (dataarray.size() > 3) ? dataarray.get(3) : null;
						transparentData2 = (dataarray.size() > 4) ? dataarray.get(4) : null;
						pidata.addPageData(visibleData1, visibleData2, visibleData3, transparentData1, transparentData2);
						break;
					}
        		}
        	}
        }
	}



	/**
	 * Collects every literal string in the stream, in order. For each one, the bytes between its
	 * delimiters, both excluded, are unescaped by PDFUtil and decoded as UTF-16BE, so two literal
	 * strings give a two-element list. A string with no closing delimiter ends the scan, and a
	 * stream without strings gives an empty list.
	 */
	private static ArrayList<String> getEmbedDataFromContentStream(byte[] streamBytes)
			throws UnsupportedEncodingException, IOException {
		ArrayList<String> dataarray = new ArrayList<String>();
		int offset = 0;

		while( offset >= 0 ) {
			// リテラル文字のスタートを探す
			int begin = PDFUtil.getNextBeginPDFString(streamBytes, offset);
			if( begin < 0) {
				// 見つからないので終了
				break;
			}
			// リテラル文字のエンドを探す
			int end = PDFUtil.getNextEndPDFString(streamBytes, begin);
			if( end < 0) {
				// 見つからないので終了
				break;
			}
			byte[] strbin = Arrays.copyOfRange(streamBytes, begin+1, end);
			String data = new String(PDFUtil.unescapeString(strbin), "UTF-16BE");
			_log.debug("embed data = " + data);
			dataarray.add(data);
			
			// Resuming just past the closing delimiter stops the same string from being found
			// again. The loop ends only through the two breaks.
			offset = end+1;
		}
		return dataarray;
	}

}
