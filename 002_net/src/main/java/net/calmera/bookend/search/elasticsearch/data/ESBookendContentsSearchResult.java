/*
 * Maps an Elasticsearch search over the contents index: totals and, for each hit, its id, its
 * score, its full ESBookendContentsIndex source and its sort values. setNextSearchAfter stores the
 * last hit's sort values as a JSON string in searchAfter, ready to be used as a search_after
 * cursor.
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

import net.arnx.jsonic.JSON;

/**ESBookendContentsIndexで検索した結果受け取るクラス*/
public class ESBookendContentsSearchResult {
	public Integer took;// 3,
	public Boolean timed_out;// false,
	public Hits hits;
	/*    "hits": {
    "total": 778,
    "max_score": 9.837556,
    "hits": [...]*/

	public String searchAfter;
	/**
	 * Requires hits and hits.hits to be non-null. With 20 hits, the sort list of entry 19 is
	 * encoded; an empty list leaves searchAfter unchanged.
	 */
	public void setNextSearchAfter() {
		int size = hits.hits.size();
		if(size > 0) {
			this.searchAfter = JSON.encode(hits.hits.get(size - 1).sort);
		}
	}

	@Override
	public String toString() {
		return "ESBookendContentsSearchResult [took=" + took + ", timed_out=" + timed_out + ", hits=" + hits
				+ ", searchAfter=" + searchAfter + "]";
	}	
	
	public class Hits{
		public Integer total;// 778,
		public Double max_score;// 9.837556,
		/*    "hits": [
      {
        "_index": "eif3",
        "_type": "eif",
        "_id": "AVLqJe-c6lwQHlUWX6Gn",
        "_score": 9.837556,
        "_source": {
          "content_id": "6_8csYcT2nuRLd7NqicJJP_4",
          "identifier": "nb000381640028",
          "title": "味味ねこのかげ法",
          "keywords": "",
          "file_type": 1,
          "file_size": 0,
          "total_page": 1,
          "author": "",
          "note": "同心斎書報部"
        },
        */
		
		public List<HitItem> hits;
		@Override
		public String toString() {
			return "Hits [total=" + total + ", max_score=" + max_score + ", hits=" + hits + "]";
		}

		public class HitItem{
			public String _index;
			public String _id;
			public Double _score;			
			
			/**
			 * Reuses the indexing type, so every field written at index time can be read back from
			 * a hit.
			 */
			public ESBookendContentsIndex _source;
			@Override
			public String toString() {
				return "HitItem [_index=" + _index + ", _id=" + _id + ", _score=" + _score + ", _source=" + _source
						+ ", sort=" + sort + "]";
			}
			
			public List<Object> sort;
		}
	}


}
