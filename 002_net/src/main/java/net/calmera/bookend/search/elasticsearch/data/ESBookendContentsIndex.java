/*
 * One document record as sent to the contents index: bibliographic fields, page count, file type
 * and size, and timestamp strings. The primitive numeric fields read 0 when unset, and file_size
 * is a long so that sizes beyond the int range fit.
 */
package net.calmera.bookend.search.elasticsearch.data;

/**文書をIndexするときの内容*/
public class ESBookendContentsIndex {
	public String content_id;
	public int owner_id;// 0,
	public String identifier;// "nb000001392007",
	public String title;// "明治神宮外苑工事画帖 : 附・明治神宮表参道拝観道路工事",
	public String author;// ": "東京市編",
	public String publisher;// ": "丸善",
	public String description;// ": "発売所: 丸善(大正15~)",
	public String language;// ": "jpn",
	public int total_page;// 1,
	public int file_type;// 2,
	public long file_size;// 17691136,
	public String created;//": "2016-02-09T10:59:08",
	public String updated;//": null
	
	@Override
	public String toString() {
		return "ElasticSearchDocumentIndex [content_id=" + content_id + ", owner_id=" + owner_id + ", identifier="
				+ identifier + ", title=" + title + ", author=" + author + ", publisher=" + publisher + ", description="
				+ description + ", language=" + language + ", total_page=" + total_page + ", file_type=" + file_type
				+ ", file_size=" + file_size + ", created=" + created + ", updated=" + updated + "]";
	}
	
}
