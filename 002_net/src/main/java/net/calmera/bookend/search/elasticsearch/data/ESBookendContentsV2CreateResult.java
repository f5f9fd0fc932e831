/*
 * Maps the Elasticsearch reply to creating a document: target index, type, new id, version and
 * result string. toString skips null string fields. It always prints _version and created, which
 * are primitives and read 0 and false when the reply omits them.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESBookendContentsV2CreateResult {
//	{"_index":"eif3","_type":"eif","_id":"rpunw9V7IyxF9sogV2la","_version":1,"result":"created","_shards":{"total":2,"successful":1,"failed":0},"created":true}
	public String _index;//: "eif3",
	public String _type;//: "eif",
	public String _id;//: "rpunw9V7IyxF9sogV2la",
	public int _version;//: 1,
	public String result;//: "created",
	public boolean created;//: true
	
	@Override
	public String toString() {
		return "ESBookendContentsV2CreateResult [" + (_index != null ? "_index=" + _index + ", " : "")
				+ (_type != null ? "_type=" + _type + ", " : "") + (_id != null ? "_id=" + _id + ", " : "")
				+ "_version=" + _version + ", " + (result != null ? "result=" + result + ", " : "") + "created="
				+ created + "]";
	}
	
}
