/*
 * Holds the parsed reply of an Elasticsearch search whose useful part is the terms aggregation
 * named hit_pages. Each bucket of that aggregation pairs a page key string with the number of
 * matching documents under it. From the hits block only total is mapped, so no per-document hits
 * are kept. The inner classes follow the JSON nesting, and each toString walks down the same chain
 * for logging.
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

/**ページのAggregation結果*/
public class ESBookendContentPagesAggregationResult {
	/**
	 * Query time reported by the server, in milliseconds; boxed, so it stays null when the reply
	 * lacks it.
	 */
	public Integer took;// 12,
	public Boolean timed_out;// false,
	public Hits hits;
	/*
	 *   "hits": {
	    "total": 220,
	    "max_score": 0,
	    "hits": []
	 */
	public Aggregations aggregations;
	/*  "aggregations": {
    "hit_pages": {
      "doc_count_error_upper_bound": 0,
      "sum_other_doc_count": 0,
      "buckets": [
        {
          "key": "http://localhost:9200/eif3/eif/nwcd5h0VbR5f4nyoAG5d_4/page/1",
          "doc_count": 7
        },
        {
          "key": "http://localhost:9200/eif3/eif/nwcd5h0VbR5f4nyoAG5d_4/page/1",
          "doc_count": 2
        },
        {
          "key": "http://localhost:9200/eif3/eif/nwcd5h0VbR5f4nyoAG5d_4/page/9",
          "doc_count": 1
        },
        ...
        {
          "key": "http://localhost:9200/eif3/eif/nwcd5h0VbR5f4nyoAG5d_4/page/99",
          "doc_count": 1
        }
    */
	
	//*************************************************************
	public class Hits{
		/**
		 * Number of matching documents for the whole query, not for one bucket.
		 */
		public Integer total;// 778,
		@Override
		public String toString() {
			return "Hits [total=" + total + "]";
		}
		
	}
	
	
	
	//*************************************************************
	public class Aggregations {
		/**
		 * The field takes its name from the aggregation, so the request must name its aggregation
		 * hit_pages for this field to be filled.
		 */
		public HitPages hit_pages;

		@Override
		public String toString() {
			return "Aggregations [hit_pages=" + hit_pages + "]";
		}		
		
		public class HitPages{
			/**
			 * The first field is the upper bound on the error in bucket counts. The second counts
			 * documents that fall outside the returned buckets, so 0 means every matching term
			 * came back as a bucket.
			 */
			public Integer doc_count_error_upper_bound;// 0,
			public Integer sum_other_doc_count;// 0,
			public List<BucketItem> buckets;
			/*  "buckets": [
        {
          "key": "http://localhost:9200/eif3/eif/OhlwpoRedYf3KmJ8bwZF1k/page/0",
          "doc_count": 14
        },	  
							 */
			@Override
			public String toString() {
				return "HitPages [doc_count_error_upper_bound=" + doc_count_error_upper_bound
						+ ", sum_other_doc_count=" + sum_other_doc_count + ", buckets=" + buckets + "]";
			}

			/**
			 * One bucket: the page key exactly as the server returned it, kept as a plain string
			 * and never parsed, and the number of matching documents in it.
			 */
			public class BucketItem{
				public String key;
				public Integer doc_count;
				@Override
				public String toString() {
					return "BucketItem [key=" + key + ", doc_count=" + doc_count + "]";
				}
				
			}
		}
		
	}
	
	@Override
	public String toString() {
		return "ElasticSearchPageAggregationResult [took=" + took + ", timed_out=" + timed_out + ", hits=" + hits
				+ ", aggregations=" + aggregations + "]";
	}	
}
