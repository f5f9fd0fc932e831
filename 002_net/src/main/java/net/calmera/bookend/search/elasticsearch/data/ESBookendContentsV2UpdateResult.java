/*
 * Holds the fields read from a single-document update response like the sample below; _shards,
 * _seq_no and _primary_term have no fields here.
 */
package net.calmera.bookend.search.elasticsearch.data;

public class ESBookendContentsV2UpdateResult {
    /**
     * 更新結果
     * {
      "_index": "545fbadb1395b800c5c30b36",
      "_type": "_doc",
      "_id": "c53c7d0ffef0ddc4a12094cb7506caac",
      "_version": 2,
      "result": "updated",
      "_shards": {
        "total": 2,
        "successful": 2,
        "failed": 0
      },
      "_seq_no": 36396,
      "_primary_term": 1
    }
     */
    public String _index;
    public String _type;
    public String _id;
    /**
     * As a primitive int, _version is 0 when the key is absent, and toString always prints it.
     */
    public int _version;
    /**
     * The outcome word of the update, such as updated in the sample.
     */
    public String result;


    @Override
    public String toString() {
        return "ESBookendContentsV2UpdateResult {" + (_index != null ? "_index=" + _index + ", " : "")
                + (_type != null ? "_type=" + _type + ", " : "") + (_id != null ? "_id=" + _id + ", " : "")
                + "_version=" + _version + ", " + (result != null ? "result=" + result : "") + "}";
    }
}
