package net.calmera.bookend.search.elasticsearch.data;

//GET eif3/eif/cEsHMUaa-3TBUSK5PFKz
/*{
  "_index": "eif3",
  "_type": "eif",
  "_id": "cEsHMUaa-3TBUSK5PFKz",
  "found": true,
  "_source": {...}
*/
/**ESBookendContentsIndexのGet*/
public class ESBookendContentsGetResult {
	public String _index;// "eif3",
	public String _type;// "eif",
	public String _id;// "0qvG4Gt8dz6jErDQMwUH",
	public Boolean found;
	public ESBookendContentsIndex _source;
	public String searchAfter;
	public ESError error;
	/**
	 * This is a primitive, so it reads 0 whenever the response has no status key. Check error or
	 * found instead of relying on 0.
	 */
	public int status;
	
	// "found": true,
	
	@Override
	public String toString() {
		return "ESBookendContentsGetResult [_index=" + _index + ", _type=" + _type + ", _id=" + _id + ", found="
				+ found + ", _source=" + _source + ", searchAfter=" + searchAfter + ", error=" + error + ", status="
				+ status + "]";
	}	
}
