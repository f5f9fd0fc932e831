/*
 * Maps an Elasticsearch search over page documents: hit totals and, for each hit, its source
 * fields, its highlighted text fragments and its sort values. setNextSearchAfter turns the last
 * hit's sort values into a JSON string held in searchAfter. That string has the array form
 * Elasticsearch takes as a search_after value for fetching the next batch of results.
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

import net.arnx.jsonic.JSON;

/**ESBookendContentPagesIndexで検索した結果受け取るクラス*/
public class ESBookendContentPagesSearchResult {
	public Integer took;// 3,
	public Boolean timed_out;// false,
	public Hits hits;
	/*    "hits": {
    "total": 2,
    "max_score": 1.9659379,
    "hits": [...]*/

	public String searchAfter;
	/**
	 * Needs hits and hits.hits to be non-null. With at least one hit, the last hit's sort list is
	 * encoded; for example, sort [1.96, 42] becomes the string [1.96,42]. With zero hits,
	 * searchAfter keeps its earlier value, which is null on a fresh object.
	 */
	public void setNextSearchAfter() {
		int size = hits.hits.size();
		if(size > 0) {
			this.searchAfter = JSON.encode(hits.hits.get(size - 1).sort);
		}
	}
	
	@Override
	public String toString() {
		return "ElasticSearchPageSearchResult [took=" + took + ", timed_out=" + timed_out + ", hits=" + hits
				+ ", searchAfter=" + searchAfter + "]";
	}
//*************************************************************
	
	public class Hits{
		public Integer total;// 2,
		public Double max_score;// 1.9659379,
		/*    "hits": [
      {
        "_index": "eif3",
        "_type": "eif",
        "_id": "AVLuX8F-6lwQHlUfZgXy_3",
        "_score": 1.9659379,
        "_source": {
          "content_id": "nwcd5h0VbR5f4nyoAG5d_4",
          "total_page": 221,
          "page": 0
        },*/
		
		public List<HitItem> hits;
		@Override
		public String toString() {
			return "Hits [total=" + total + ", max_score=" + max_score + ", hits=" + hits + "]";
		}
		
		//******************************************************************
		public class HitItem{
			public String _index;
			public String _id;
			public Double _score;			
			
			
			public Source _source;
			@Override
			public String toString() {
				return "HitItem [_index=" + _index + ", _id=" + _id + ", _score=" + _score + ", _source=" + _source
						+ ", highlight=" + highlight + ", sort=" + sort + "]";
			}
			public Highlight highlight;
			
			/**
			 * Sort values the server returns when the query sorts. They can mix numbers and
			 * strings, so they are kept as Object and re-encoded unchanged by setNextSearchAfter.
			 */
			public List<Object> sort;
			//*****************************************************************
			
			public class Source {	
				public String content_id;// "nwcd5h0VbR5f4nyoAG5d_4",
				public Integer total_page;// 221,
				/**
				 * Only these three source fields are mapped. Within this class, the page text
				 * reaches callers only through highlight.
				 */
				public Integer page;
				@Override
				public String toString() {
					return "Source [content_id=" + content_id + ", total_page=" + total_page + ", page=" + page + "]";
				}
				
			}
			
			public class Highlight{
				/**
				 * Highlighted fragments of the page text, one string per fragment, with matches
				 * wrapped in markup such as em tags.
				 */
				public List<String> text;
				@Override
				public String toString() {
					return "Highlight [text=" + text + "]";
				}
			}
		}
	}
}
