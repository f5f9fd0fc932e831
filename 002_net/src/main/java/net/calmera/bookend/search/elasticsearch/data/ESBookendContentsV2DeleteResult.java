/*
 * Maps the Elasticsearch reply to deleting a document; found tells whether the id existed.
 * toString skips null string fields. _version and found are primitives, so they are always printed
 * and read 0 and false when the reply lacks them.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESBookendContentsV2DeleteResult {
//	{"found":true,"_index":"eif3","_type":"eif","_id":"jwgHb2PcmHVrl_wlpjmV","_version":2,"result":"deleted","_shards":{"total":2,"successful":1,"failed":0}}
	public String _index;//: "eif3",
	public String _type;//: "eif",
	public String _id;//: "jwgHb2PcmHVrl_wlpjmV",
	public int _version;//: 2,
	public String result;//: "deleted",
	public boolean found;//: true
	
	@Override
	public String toString() {
		return "ESBookendContentsV2DeleteResult [" + (_index != null ? "_index=" + _index + ", " : "")
				+ (_type != null ? "_type=" + _type + ", " : "") + (_id != null ? "_id=" + _id + ", " : "")
				+ "_version=" + _version + ", " + (result != null ? "result=" + result + ", " : "") + "found=" + found
				+ "]";
	}
	
}
