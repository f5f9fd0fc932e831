/*
 * Decodes JSON index files in the CustomPageIndex layout and scans each page's text for every
 * occurrence of a keyword. Each hit is logged with up to 10 characters of context on each side,
 * followed by the hit count and the elapsed time. JSONIC decodes objects as LinkedHashMap and
 * numbers as BigDecimal, which is what the casts expect.
 */
package net.calmera.bookend.search.customindex;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchWithCustomIndex {
	
	private static Logger _log = LogManager.getLogger(SearchWithCustomIndex.class);
	
	/**
	 * Brackets the keyword and clamps the context window at both ends of the text. Example: text
	 * "abcdefghij", keyword "de", index 3, length 2 gives from=1 ("bc"), then "[de]", then
	 * to=3+2+2=7 ("fg"), which is "bc[de]fg".
	 */
	private static String getTextAround(String text, String keyword, int index, int length) {
		String ret = "";
		
		int from = index - length;
		if (from < 0) {
			from = 0;
		}
		ret += text.substring(from, index);
		ret += "[";
		ret += keyword;
		ret += "]";
		int to = index + keyword.length() +length;
		if (to > text.length()) {
			to = text.length();
		}
		ret += text.substring(index + keyword.length(), to);
		
		return ret;
	}
	
	public static void searchAllIndexFiles(File customIndexDir, String keyword) {
		final File[] files = customIndexDir.listFiles();
		// Every entry in the directory is passed to search, and a file that fails to decode is
		// reported there without stopping the loop.
		for (int i = 0; i < files.length; i++) {
			_log.info("--- search index file: " + files[i] + " ---");
			search(files[i], keyword);
		}
		
	}

	public static void search(final File customIndexFile, final String keyword) {
		long from = System.currentTimeMillis();
		
		int found = 0;
		try (FileInputStream in = new FileInputStream(customIndexFile)) {
			LinkedHashMap<String, Object> hash = (LinkedHashMap<String, Object>)JSON.decode(in);
			
			BigDecimal total_page = (BigDecimal)hash.get("total_page");
			System.out.println("total_page = " + total_page);
			
			List<LinkedHashMap<String, String>> pages = 
					(List<LinkedHashMap<String, String>>)hash.get("pages");
			// Logged page numbers are list positions plus one, not the stored "page" field.
			for (int i = 0; i < pages.size(); i++) {
				LinkedHashMap<String, String> page = pages.get(i);
				String text = page.get("text");
				
				int index = 0;
				do {
					index = text.indexOf(keyword, index);
					if (index == -1) {
						break;
					}
					found++;
					
					String found_part = getTextAround(text, keyword, index, 10);
					
					_log.info("found on page:" + (i + 1) + 
							" at position:" + index + " : " + found_part);
					// Advancing by 1 instead of the keyword length also counts overlapping hits:
					// "aa" in "aaa" is found at 0 and 1, giving 2 hits.
					index += 1;
				} while (true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long to = System.currentTimeMillis();
		
		_log.info(found + " found.");
		_log.info("search finished. [" + (to - from) + "msec.]");
	}
}
