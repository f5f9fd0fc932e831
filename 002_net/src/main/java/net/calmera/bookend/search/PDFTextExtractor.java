/*
 * Loads a PDF with PDFBox and streams it to an IndexCallback in a fixed order: init with the
 * assembled metadata, getTocData with the outline flattened to a string, getPageTextData once per
 * page from 1 to the page count, then completed. If any step throws, callback.error() runs and the
 * throwable is rethrown to the caller. In both cases the document is closed in finally. The
 * private helpers build the description, the document identifier and the bracketed outline string
 * from the loaded document.
 */
package net.calmera.bookend.search;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import net.calmera.bookend.EncryptorOption;
import net.telvirio.util.StringUtil;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFTextExtractor {
	
	public static void createIndex(
			File file, EncryptorOption encOptions, 
			String encryptedContentId, int contentOwnerId, IndexCallback callback) throws Throwable {
		
		PDDocument doc = null;
		try {
			// If load throws, doc stays null, so finally skips close while error() still runs.
			doc = PDDocument.load(file);
	    	PDDocumentInformation info = doc.getDocumentInformation();
	    	int totalPage = doc.getNumberOfPages();
	    	
	    	// The PDF's own metadata is only a fallback, and a non-blank value in encOptions
	    	// wins. The encOptions getters must not return null, because trim() is called on them
	    	// directly.
	    	String title = (info.getTitle() == null) ? "" : info.getTitle().trim();
	    	if (StringUtil.isNotEmpty(encOptions.getTitle().trim())) {
	    		title = encOptions.getTitle().trim();
	    	}
	    	// The kana readings come only from encOptions, because no value from the PDF is read
	    	// for them.
	    	String title_kana = encOptions.getTitleKana().trim();
	    	String author = (info.getAuthor() == null) ? "" : info.getAuthor().trim();
	    	if (StringUtil.isNotEmpty(encOptions.getAuthor().trim())) {
	    		author = encOptions.getAuthor().trim();
	    	}
	    	String author_kana = encOptions.getAuthorKana().trim();
	    	String keywords = (info.getKeywords() == null) ? "" : info.getKeywords().trim();
	    	if (StringUtil.isNotEmpty(encOptions.getKeywords().trim())) {
	    		keywords = encOptions.getKeywords().trim();
	    	}
	    	
	    	String description = getPDFDescription(info);
	    	// Null when the trailer has no ID array, so the identifier set below may be null.
	    	String identifier = getPDFDocumentId(doc);
	    	
	    	String language = doc.getDocumentCatalog().getLanguage();
	    	
	    	//インデックス情報の作成
	    	IndexContentInfo content_info = new IndexContentInfo();
	    	content_info.setContentId(encryptedContentId);
	    	content_info.setOwnerId(contentOwnerId);
	    	content_info.setIdentifier(identifier);
	    	content_info.setTitle(title);
	    	content_info.setTitle_kana(title_kana);
	    	content_info.setAuthor(author);
	    	content_info.setAuthor_kana(author_kana);
	    	// Publisher is always empty, because no PDF field is read for it.
	    	content_info.setPublisher("");
	    	content_info.setKeywords(keywords);
	    	content_info.setDescription(description);
	    	content_info.setLanguage(language);
	    	content_info.setTotalPage(totalPage);
	    	content_info.setFileType(FileType.PDF.getValue());
	    	content_info.setFileSize(file.length());
	    	content_info.setParam1(encOptions.getSearchIndexParam1());
	    	content_info.setParam2(encOptions.getSearchIndexParam2());
	    	content_info.setParam3(encOptions.getSearchIndexParam3());
	    	content_info.setParam4(encOptions.getSearchIndexParam4());
	    	content_info.setParam5(encOptions.getSearchIndexParam5());
	    	
	    	//初期化のコールバック
	    	callback.init(content_info);
	    	
	    	//TOCコンテンツの作成
	    	String toc = getPDFOutlineByString(doc);
	    	callback.getTocData(toc);
	    	
	    	//ページコンテンツの作成
	    	for (int i = 1; i <= totalPage; i++) {
	    		// A fresh stripper per page with start and end both set to i makes getText return
	    		// only page i; PDFBox counts pages from 1, which is why the loop runs 1..totalPage
	    		// inclusive. The empty line separator joins a page's lines with nothing between
	    		// them: "bo" at a line end followed by "ok" becomes "book", and the last word of
	    		// one English line runs into the first word of the next.
	    		PDFTextStripper stripper = new PDFTextStripper();
	    		stripper.setStartPage(i);
	    		stripper.setEndPage(i);
	    		stripper.setLineSeparator("");
	        	
	    		String text = stripper.getText(doc).trim();
	    		
	            callback.getPageTextData(i, text);
	    	}
	    	
	    	//インデックス作成完了のコールバック
	    	callback.completed();
		} catch (Throwable th) {
			//インデクス作成失敗のコールバック
			callback.error();
			
			// Rethrown after error() so the caller still sees the failure; the finally block
			// closes the document afterwards.
			throw th;
		} finally {
			if (doc != null) {
				doc.close();
			}
		}
	}
    
    /**
     * Builds a "[Creator]:..." part and then a "[Subject]:..." part, each value trimmed; the
     * result stays "" when neither part is added.
     */
    private static String getPDFDescription(PDDocumentInformation info) {
    	String desc = "";
    	if (StringUtil.isNotEmpty(info.getCreator())) {
    		desc += "[Creator]:" + info.getCreator().trim();
    	}
    	if (StringUtil.isNotEmpty(info.getSubject())) {
    		desc = StringUtil.appendIfNotEmpty(desc, ", ");
    		desc += "[Subject]:" + info.getSubject().trim();
    	}
    	
    	return desc;
    }
    
    private static String getPDFDocumentId(PDDocument doc) {
    	// The trailer ID array is read directly; each of its first two entries is cast to
    	// COSString, so both must be present and must be strings.
    	COSArray ids = doc.getDocument().getDocumentID();
    	if (ids == null) {
    		return null;
    	}
    	
    	String id = "";
    	for (int i = 0; i < 2; i++) {
    		//IDの各要素を16進文字列にして":"で連結
    		id = StringUtil.appendIfNotEmpty(id, ":");
    		COSString obj = (COSString)ids.get(i);
    		String str = obj.toHexString();
    		id += str;
    	}
    	
    	return id;
    }
    
	/**
	 * Writes the text of the whole document, using the stripper's default line separators, as
	 * UTF-8 to a file named after the input path plus ".txt".
	 */
	private static void getPDFContentText(File file) throws Exception{
    	PDDocument document = PDDocument.load(file);  
    	PDFTextStripper stripper = new PDFTextStripper();
    	String text = stripper.getText(document);
    	
    	FileOutputStream fos = new FileOutputStream(file.getAbsolutePath() + ".txt");
    	fos.write(text.getBytes("UTF-8"));
    	fos.close();
    }
    
    /**
     * The outline is null when the document has no bookmarks; appendOutlineString then returns at
     * once and the TOC is "".
     */
    private static String getPDFOutlineByString(PDDocument document) {
    	PDDocumentOutline outline =  document.getDocumentCatalog().getDocumentOutline();
    	
    	StringBuilder sb = new StringBuilder();
    	appendOutlineString(sb, outline);
    	
    	return sb.toString();
    }
    
    /**
     * Recursively writes a node's children as "[" + titles joined by "," + "]", placing a child's
     * own nested list right after its title. Example: items A (children A1, A2) and B give "["
     * then "A", then "," because A has children, then the recursion adds "[A1,A2]", then ","
     * because B follows, then "B" and "]", which yields "[A,[A1,A2],B]". Leaf items add nothing in
     * their recursive call.
     */
    private static void appendOutlineString(
    		StringBuilder sb, PDOutlineNode node) {
    	if (node == null) {
    		return;
    	}
    	
    	if (node.hasChildren()) {
    		sb.append("[");
			for (Iterator iter = node.children().iterator();
					iter.hasNext();) {
				PDOutlineItem item = (PDOutlineItem)iter.next();
				sb.append(item.getTitle());
				if (item.hasChildren()) {
					sb.append(",");
				}
				appendOutlineString(sb, item);
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("]");
    	}
    }
}
