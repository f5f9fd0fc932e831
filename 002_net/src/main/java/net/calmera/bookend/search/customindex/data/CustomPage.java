/*
 * One indexed page: its page number (from 1) and its extracted text.
 */
package net.calmera.bookend.search.customindex.data;

public class CustomPage {
	public int page;
	public String text;

	@Override
	public String toString() {
		return "CustomPage [page=" + page + ", text=" + text + "]";
	}
}
