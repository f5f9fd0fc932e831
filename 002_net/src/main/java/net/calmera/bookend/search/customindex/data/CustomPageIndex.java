package net.calmera.bookend.search.customindex.data;

import java.util.ArrayList;

/**
 * Root object serialized to JSON by CustomIndexer. Its field names, such as "total_page" and
 * "pages", are the keys that SearchWithCustomIndex looks up after decoding.
 */
public class CustomPageIndex {
 	public String content_id;
 	public int owner_id;
 	
	public int total_page;
	public ArrayList<CustomPage> pages = new ArrayList<CustomPage>();
	
	public String created;
	public String updated;
	
	@Override
	public String toString() {
		return "CustomPageIndex [content_id=" + content_id + ", owner_id=" + owner_id + ", total_page=" + total_page
				+ ", pages=" + pages + ", created=" + created + ", updated=" + updated + "]";
	}
}
