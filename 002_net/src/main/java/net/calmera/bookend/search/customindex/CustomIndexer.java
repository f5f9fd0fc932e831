/*
 * Implements IndexCallback by collecting page texts in memory into a CustomPageIndex and writing
 * it as JSON to indexFile when completed() is called. init() must come first, because it fills the
 * header fields and timestamps. Each page is appended in call order, and the TOC is ignored.
 * error() deletes the target file.
 */
package net.calmera.bookend.search.customindex;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.TimeZone;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.search.IndexCallback;
import net.calmera.bookend.search.IndexContentInfo;
import net.calmera.bookend.search.customindex.data.CustomPage;
import net.calmera.bookend.search.customindex.data.CustomPageIndex;
import net.telvirio.util.DateUtil;

public class CustomIndexer implements IndexCallback {
	
	private File indexFile;
	private IndexContentInfo contentInfo;
	private CustomPageIndex customPageIndex;
	
	public CustomIndexer(File indexFile) {
		this.indexFile = indexFile;
		// Parent directories are created up front so the later FileOutputStream can open the file.
		this.indexFile.getParentFile().mkdirs();
		this.customPageIndex = new CustomPageIndex();
	}

	@Override
	public void init(IndexContentInfo contentInfo) throws Throwable {
		this.contentInfo = contentInfo;
		
		customPageIndex.content_id = contentInfo.getContentId();
		customPageIndex.owner_id = contentInfo.getOwnerId();
		customPageIndex.total_page = contentInfo.getTotalPage();
		
		// created and updated get the same GMT timestamp string, taken once at init.
		String now = DateUtil.toStringWithoutGMT(
				new Date(), TimeZone.getTimeZone("GMT"));
		customPageIndex.created = now;
		customPageIndex.updated = now;
	}

	@Override
	public void getTocData(String toc) throws Throwable {
	}

	@Override
	public void getPageTextData(int page, String text) throws Throwable {
		CustomPage p = new CustomPage();
		p.page = page;
		p.text = text;
		
		customPageIndex.pages.add(p);
	}

	@Override
	public void completed() throws Throwable {
    	// JSONIC pretty-prints here. The public field names of CustomPageIndex and CustomPage
    	// become the JSON keys that SearchWithCustomIndex reads back.
    	String json = JSON.encode(customPageIndex, true);
    	
    	FileOutputStream fos = new FileOutputStream(indexFile);
    	try {
    		fos.write(json.getBytes("UTF-8"));
    	} finally {
    		fos.close();
    	}
	}

	@Override
	public void error() {
		// Removes any file left at this path; the boolean result of delete is not checked.
		this.indexFile.delete();
	}

}
