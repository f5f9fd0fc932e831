/*
 * Maps the Elasticsearch get-by-id reply for one page document, with the page fields in _source.
 * On failure, error and status carry the details; status is a primitive int, so it reads 0 when
 * absent.
 */
package net.calmera.bookend.search.elasticsearch.data;

/**ESBookendContentPagesIndexのGet*/
public class ESBookendContentPagesGetResult {
	public String _index;// "eif3",
	public String _type;// "eif",
	public String _id;// "0qvG4Gt8dz6jErDQMwUH",
	public Boolean found;
	public ESBookendContentPagesIndex _source;
	public ESError error;
	public int status;
	
	// "found": true,
	
	@Override
	public String toString() {
		return "ESBookendContentPagesGetResult [_index=" + _index + ", _type=" + _type + ", _id=" + _id + ", found="
				+ found + ", _source=" + _source + ", error=" + error + ", status=" + status + "]";
	}	
}
