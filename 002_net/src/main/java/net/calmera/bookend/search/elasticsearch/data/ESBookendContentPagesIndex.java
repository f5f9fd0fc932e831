/*
 * One page document as sent to the page index: owning content and owner, page number out of
 * total_page, page text, and timestamp strings. The int fields read 0 when unset.
 */
package net.calmera.bookend.search.elasticsearch.data;

/**ページをIndexするときの内容*/
public class ESBookendContentPagesIndex {
	public String content_id;
	public int owner_id;// 0,
	public int page;//":0,
	public int total_page;// 3,
	public String text;//": "<div class=\"page\">\nnb033830380030\n</div>",
	public String created;//": "2016-02-09T11:17:51",
	public String updated;//": null

	@Override
	public String toString() {
		return "ElasticSearchPageIndex [content_id=" + content_id + ", owner_id=" + owner_id + ", page=" + page
				+ ", total_page=" + total_page + ", text=" + text + ", created=" + created + ", updated=" + updated
				+ "]";
	}

}
