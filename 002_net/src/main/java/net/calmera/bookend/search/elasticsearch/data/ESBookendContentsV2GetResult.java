/*
 * Maps the Elasticsearch get-by-id reply for a V2 contents document, whose _source is a full
 * ESBookendContentsV2IndexData. found is boxed, so an absent value stays null. toString leaves out
 * every null field but always prints the primitive _version.
 */
package net.calmera.bookend.search.elasticsearch.data;

/**ESBookendContentsIndexのGet*/
public class ESBookendContentsV2GetResult {
	public String _index;// "eif3",
	public String _type;// "eif",
	public String _id;// "0qvG4Gt8dz6jErDQMwUH",
	public int _version;// 1,
	public Boolean found;
	public ESBookendContentsV2IndexData _source;
	
	/*
{
  "_index": "eif3",
  "_type": "eif",
  "_id": "QPEnJNTXbqKM9Ac8Q07a",
  "_version": 1,
  "found": true,
  "_source": {...}
*/

	@Override
	public String toString() {
		return "ESBookendContentsV2GetResult {" + (_index != null ? "_index=" + _index + ", " : "")
				+ (_type != null ? "_type=" + _type + ", " : "") + (_id != null ? "_id=" + _id + ", " : "")
				+ "_version=" + _version + ", " + (found != null ? "found=" + found + ", " : "")
				+ (_source != null ? "_source=" + _source : "") + "}";
	}
	
	
}
