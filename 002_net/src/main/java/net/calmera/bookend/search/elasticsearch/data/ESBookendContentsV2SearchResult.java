/*
 * Holds a V2 contents search result, built by copying from an ESBookendContentsV2SearchResultES7
 * through a chain of converting constructors. The top-level constructor builds Hits, which builds
 * one HitItem per hit; each HitItem builds its Highlight and InnerHits, down to the per-page
 * nested hits and their highlights. Each level checks the matching ES7 part for null and leaves
 * its own field null when that part is absent. Two shape changes happen on the way: ES7 total
 * objects are reduced to their integer value, and each nested page hit's source is wrapped one
 * level deeper under pages. The no-argument constructors leave every field null.
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * VERSION 2 ESBookendContentsIndexで検索した結果受け取るクラス<br>
 * ESBookendContentsV2SearchResultES7からインスタンスを生成したときに値をセットする。<br>
 * 
 */
public class ESBookendContentsV2SearchResult {
/*{{{
  "took": 8,
  "timed_out": false,
  "hits": {
    "total": 2,
    "max_score": 8.126059,
    "hits": [
      {
        "_index": "eif3",
        "_type": "eif",
        "_id": "QPEnJNTXbqKM9Ac8Q07a",
        "_score": 8.126053,
        "_source": {...},
        "highlight": {
          "title": [
            "うる<em>と</em>ら・さうんど"
          ],
          "title.ja": [
            "う<em>るとら</em>・さうんど"
          ],
          "title_kana": [
            "ﾊﾞンｱﾚﾝ"
          ]
        },
        "inner_hits": {
          "pages": {
            "hits": {
              "total": 1,
              "max_score": 6.6542225,
              "hits": [
                {
                  "_index": "eif3",
                  "_type": "eif",
                  "_id": "QPEnJNTXbqKM9Ac8Q07a",
                  "_nested": {
                    "field": "pages",
                    "offset": 0
                  },
                  "_score": 6.6542225,
                  "_source": {...},
                  "highlight": {
                    "pages.text": [
                      "..."
                    ]
                  }
                }
              ]
            }
          }
        }
      }
   ]
	}*/
	
	public Integer took;// 3,
	public Boolean timed_out;// false,
	public Hits hits;
	/*    "hits": {
    "total": 2,
    "max_score": 1.9659379,
    "hits": [...]*/

	public ESBookendContentsV2SearchResult() {
		
	}
	/**
	 * es must be non-null; took and timed_out are copied as they are. A reply with null hits gives
	 * an object whose hits is null rather than an empty Hits.
	 */
	public ESBookendContentsV2SearchResult(ESBookendContentsV2SearchResultES7 es) {
		this.took = es.took;
		this.timed_out = es.timed_out;
		if(es.hits != null) {
			// Hits is an inner class, so new Hits here binds this object as its enclosing
			// instance.
			this.hits = new Hits(es.hits);
		}
	}

	/**
	 * Leaves out null parts; a result built from a reply without hits prints only took and
	 * timed_out.
	 */
	@Override
	public String toString() {
		return "ESBookendContentsV2SearchResult {" + (took != null ? "took=" + took + ", " : "")
				+ (timed_out != null ? "timed_out=" + timed_out + ", " : "") + (hits != null ? "hits=" + hits : "")
				+ "}";
	}

//*************************************************************
	
	public class Hits{
		/**
		 * A plain integer count. The ES7 form carries it inside an object, and the converting
		 * constructor reads its value.
		 */
		public Integer total;// 2,
		public Double max_score;// 1.9659379,
		
		public List<HitItem> hits;

		public Hits() {
			
		}
		
		/**
		 * Requires hits.total to be non-null, since its value is read without a check. Three ES7
		 * hits become a new ArrayList of three HitItems in the same order; a null list stays null
		 * instead of becoming empty.
		 */
		public Hits(ESBookendContentsV2SearchResultES7.Hits hits) {
			this.total = hits.total.value;
			this.max_score = hits.max_score;
			if(hits.hits != null) {
				this.hits = new ArrayList<HitItem>();
				for(ESBookendContentsV2SearchResultES7.Hits.HitItem item : hits.hits) {
					this.hits.add(new HitItem(item));
				}
			}
		}

		@Override
		public String toString() {
			return "Hits [total=" + total + ", max_score=" + max_score + ", hits=" + hits + "]";
		}

		public class HitItem{
			public String _index;
			public String _id;
			public Double _score;			
			
			
			/**
			 * Refers to the same object as the ES7 item's source, so a change made through one
			 * shows through the other.
			 */
			public ESBookendContentsV2IndexData _source;
			public Highlight highlight;
			/**
			 * This document's matching pages; present only when the query asked Elasticsearch for
			 * nested inner hits.
			 */
			public InnerHits inner_hits;
			
			/**
			 * Taken over by reference from the ES7 item.
			 */
			public List<Object> sort;

			public HitItem() {
				
			}
			
			/**
			 * Copies the scalar fields directly and shares the source and sort references.
			 * highlight and inner_hits are converted only when present, so a hit without
			 * highlighting keeps highlight null.
			 */
			public HitItem(ESBookendContentsV2SearchResultES7.Hits.HitItem item) {
				this._index = item._index;
				this._id = item._id;
				this._score = item._score;
				this._source = item._source;
				if(item.highlight != null) {
					this.highlight = new Highlight(item.highlight);
				}
				if(item.inner_hits != null) {
					this.inner_hits = new InnerHits(item.inner_hits);
				}
				this.sort = item.sort;
			}

			@Override
			public String toString() {
				return "HitItem [_index=" + _index + ", _id=" + _id + ", _score=" + _score + ", _source=" + _source
						+ ", highlight=" + highlight + ", inner_hits=" + inner_hits + ", sort=" + sort + "]";
			}

			/**
			 * One list of fragments per highlighted field. As the sample above shows, a field with
			 * no match may come back as an empty list.
			 */
			public class Highlight{
				//"highlight": {{"title": ["国難と<em>う</em><em>ら</em><em>な</em>ひ国"],"title.ja": [], "title_kana": [], "title_kana.ja": [],"author": [], "author.ja":[], "author_kana": [], "author_kana.ja": [],"publisher": [], "publisher.ja":[],"keywords": [], "keywords.ja": [],"description": ["意ひを<em>う</em><em>ら</em><em>な</em>><em>う</em><em>ら</em>ふことそ理"], "description.ja": ["意ひを<em></em><em>な</em>><em>う</em><em>ら</em>>ふことそ理由"],"toc": [], "toc.ja": [],"param1": [], "param1.ja": [],"param2": [], "param2.ja":[],"param3": [], "param3.ja": [],"param4": [], "param4.ja":[],"param5": [], "param5.ja": []
				public List<String> title;		// ["title"],
				/**
				 * JSONHint maps the JSON key title.ja, which contains a dot and cannot be a Java
				 * field name, onto title_ja. Every *_ja field below maps the same way to its
				 * field's .ja subfield.
				 */
				@JSONHint(name="title.ja") 
				public List<String> title_ja;		// ["title.ja"],
				public List<String> title_kana;		// ["title_kana"],
				@JSONHint(name="title_kana.ja") 
				public List<String> title_kana_ja;	// ["title_kana.ja"],
				public List<String> author;			// ["author"],
				@JSONHint(name="author.ja") 
				public List<String> author_ja;		// ["author.ja"],
				public List<String> author_kana;	// ["author_kana"],
				@JSONHint(name="author_kana.ja") 
				public List<String> author_kana_ja;	// ["author_kana.ja"],
				public List<String> publisher;		// ["publisher"],
				@JSONHint(name="publisher.ja") 
				public List<String> publisher_ja;	// ["publisher.ja"],
				public List<String> keywords;		// ["keywords"],
				@JSONHint(name="keywords.ja") 
				public List<String> keywords_ja;	// ["keywords.ja"],
				public List<String> description;	// ["description"],
				@JSONHint(name="description.ja") 
				public List<String> description_ja;	// ["description.ja"],
				public List<String> toc;			// ["toc"],
				@JSONHint(name="toc.ja") 
				public List<String> toc_ja;			// ["toc.ja"],
				public List<String> param1;			// ["param1"],
				@JSONHint(name="param1.ja") 
				public List<String> param1_ja;		// ["param1.ja"],
				public List<String> param2;			// ["param2"],
				@JSONHint(name="param2.ja") 
				public List<String> param2_ja;		// ["param2.ja"],
				public List<String> param3;			// ["param3"],
				@JSONHint(name="param3.ja") 
				public List<String> param3_ja;		// ["param3.ja"],
				public List<String> param4;			// ["param4"],
				@JSONHint(name="param4.ja") 
				public List<String> param4_ja;		// ["param4.ja"],
				public List<String> param5;			// ["param5"],
				@JSONHint(name="param5.ja") 
				public List<String> param5_ja;		// ["param5.ja"],

				public Highlight() {
					
				}
				
				/**
				 * Assigns all twenty-six lists one by one, by reference. A new field must also go
				 * into the ES7 Highlight, the field list above and toString, or it is silently
				 * dropped.
				 */
				public Highlight(ESBookendContentsV2SearchResultES7.Hits.HitItem.Highlight highlight) {
					this.title = highlight.title;
					this.title_ja = highlight.title_ja;
					this.title_kana = highlight.title_kana;
					this.title_kana_ja = highlight.title_kana_ja;
					this.author = highlight.author;
					this.author_ja = highlight.author_ja;
					this.author_kana = highlight.author_kana;
					this.author_kana_ja = highlight.author_kana_ja;
					this.publisher = highlight.publisher;
					this.publisher_ja = highlight.publisher_ja;
					this.keywords = highlight.keywords;
					this.keywords_ja = highlight.keywords_ja;
					this.description = highlight.description;
					this.description_ja = highlight.description_ja;
					this.toc = highlight.toc;
					this.toc_ja = highlight.toc_ja;
					this.param1 = highlight.param1;
					this.param1_ja = highlight.param1_ja;
					this.param2 = highlight.param2;
					this.param2_ja = highlight.param2_ja;
					this.param3 = highlight.param3;
					this.param3_ja = highlight.param3_ja;
					this.param4 = highlight.param4;
					this.param4_ja = highlight.param4_ja;
					this.param5 = highlight.param5;
					this.param5_ja = highlight.param5_ja;
				}

				@Override
				public String toString() {
					// Prints only non-null lists: an empty list still shows as [], while a missing
					// one is left out.
					return "Highlight ["
							+ (title != null ? "title=" + title + ", " : "")
							+ (title_ja != null ? "title_ja=" + title_ja + ", " : "")
							+ (title_kana != null ? "title_kana=" + title_kana + ", " : "")
							+ (title_kana_ja != null ? "title_kana_ja=" + title_kana_ja + ", " : "")
							+ (author != null ? "author=" + author + ", " : "")
							+ (author_ja != null ? "author_ja=" + author_ja + ", " : "")
							+ (author_kana != null ? "author_kana=" + author_kana + ", " : "")
							+ (author_kana_ja != null ? "author_kana_ja=" + author_kana_ja + ", " : "")
							+ (publisher != null ? "publisher=" + publisher + ", " : "")
							+ (publisher_ja != null ? "publisher_ja=" + publisher_ja + ", " : "")
							+ (keywords != null ? "keywords=" + keywords + ", " : "")
							+ (keywords_ja != null ? "keywords_ja=" + keywords_ja + ", " : "")
							+ (description != null ? "description=" + description + ", " : "")
							+ (description_ja != null ? "description_ja=" + description_ja + ", " : "")
							+ (toc != null ? "toc=" + toc + ", " : "") + (toc_ja != null ? "toc_ja=" + toc_ja + ", " : "")
							+ (param1 != null ? "param1=" + param1 + ", " : "")
							+ (param1_ja != null ? "param1_ja=" + param1_ja + ", " : "")
							+ (param2 != null ? "param2=" + param2 + ", " : "")
							+ (param2_ja != null ? "param2_ja=" + param2_ja + ", " : "")
							+ (param3 != null ? "param3=" + param3 + ", " : "")
							+ (param3_ja != null ? "param3_ja=" + param3_ja + ", " : "")
							+ (param4 != null ? "param4=" + param4 + ", " : "")
							+ (param4_ja != null ? "param4_ja=" + param4_ja + ", " : "")
							+ (param5 != null ? "param5=" + param5 + ", " : "")
							+ (param5_ja != null ? "param5_ja=" + param5_ja : "") + "]";
				}
				
				
			}
		}
	}
	
	/**
	 * Declared on the result itself, not inside HitItem. When HitItem creates it, the enclosing
	 * instance is therefore the surrounding result object.
	 */
	public class InnerHits {
		  /**
		   * Only the inner hits named pages are mapped; any other named inner hits have no field
		   * here.
		   */
		  public Pages pages;

		  public InnerHits() {
			  
		  }
		  
		  /**
		   * Converts pages only when present; otherwise pages stays null.
		   */
		  public InnerHits(ESBookendContentsV2SearchResultES7.InnerHits hits) {
			  if(hits.pages != null) {
				  this.pages = new Pages(hits.pages);
			  }
		  }

		  /////////////////////////////////////////////////////
		  
		@Override
		public String toString() {
			return "InnerHits {" + (pages != null ? "pages=" + pages : "") + "}";
		}

		public class Pages {
			    /**
			     * The full name makes clear that this is the page-level Hits declared below, which
			     * shares its simple name with the top-level Hits.
			     */
			    public ESBookendContentsV2SearchResult.InnerHits.Pages.Hits hits;

				public Pages() {
					
				}
				
				public Pages(ESBookendContentsV2SearchResultES7.InnerHits.Pages pages) {
					if(pages.hits != null) {
						this.hits = new Hits(pages.hits);
					}
				}

			    //////////////////////////////////////////////////////////////////////////

			    @Override
				public String toString() {
					return "Pages {" + (hits != null ? "hits=" + hits : "") + "}";
				}

				public class Hits{
				    public Integer total;
				    public Double max_score;
				    public List<HitItem> hits;

					public Hits() {
						
					}
					
					/**
					 * Works like the top-level Hits constructor: total.value must be non-null, and
					 * each ES7 page hit becomes one HitItem, in order. For example, a total of
					 * 1154 matching pages with 3 returned hits gives total 1154 and a list of 3.
					 */
					public Hits(ESBookendContentsV2SearchResultES7.InnerHits.Pages.Hits hits) {
						this.total = hits.total.value;
						this.max_score = hits.max_score;
						if(hits.hits != null) {
							this.hits = new ArrayList<HitItem>();
							for(ESBookendContentsV2SearchResultES7.InnerHits.Pages.Hits.HitItem item : hits.hits) {
								this.hits.add(new HitItem(item));
							}
						}
					}
					
					@Override
					public String toString() {
						return "Hits {" + (total != null ? "total=" + total + ", " : "")
								+ (max_score != null ? "max_score=" + max_score + ", " : "")
								+ (hits != null ? "hits=" + hits : "") + "}";
					}

					public class HitItem{
						public String _index;// : "eif3",
						public String _id;// : "q0pG5XHzcPfx54FBYQi6",
						public Double _score;// : 6.6125917,
						/**
						 * Holds the page under a pages key, matching the _source layout of nested
						 * hits shown in the sample below.
						 */
						public InnerSource _source;
						
						/*"_source": {
									              "pages": {
									                "text": "tei\n<div class=\"page\">\nnb000001392007\n</div>\nten5ji.me-gakkou\nten5ji\nsen...",
									                "text_embed": [
									                  [
									                    20,
									                    30,
									                    4.3,
									                    43.5
									                  ]
									                ]
									              }
									            },*/
						public Highlight highlight;
						/*"highlight": {
									              "pages.text": [ "第一<em>みようだうがつこう</em>学校\n<em>く</em><em>み</em><em>い</em><em>れ</em>にんを 引\n３７５～３５１頁、",	                "pages.text.ja": [	["title.ja"],
									                "第一東京学校, 第一<em>β時じ</em>学校,第一<em>とうきよう</em><em>かくべう</em>学校"
									              ]
									            }
									          },*/

						public HitItem() {
							
						}
						
						/**
						 * Always creates an InnerSource, even when item._source is null. After
						 * this constructor _source is never null; only its pages may be.
						 */
						public HitItem(ESBookendContentsV2SearchResultES7.InnerHits.Pages.Hits.HitItem item) {
							this._index = item._index;
							this._id = item._id;
							this._score = item._score;
							this._source = new InnerSource();
							// The ES7 item carries the page directly as its source, and this moves
							// it one level down to match the nested layout.
							this._source.pages = item._source;
							if(item.highlight != null) {
								this.highlight = new Highlight(item.highlight);
							}
						}

						@Override
						public String toString() {
							return "HitItem {" + (_index != null ? "_index=" + _index + ", " : "")
									+ (_id != null ? "_id=" + _id + ", " : "")
									+ (_score != null ? "_score=" + _score + ", " : "")
									+ (_source != null ? "_source=" + _source + ", " : "")
									+ (highlight != null ? "highlight=" + highlight : "") + "}";
						}



						/**
						 * Fragments from the page text and from its .ja subfield, mapped through
						 * JSONHint because the keys contain dots.
						 */
						public class Highlight{
							@JSONHint(name="pages.text") 
							public List<String> pages_text;
							@JSONHint(name="pages.text.ja") 
							public List<String> pages_text_ja;

							public Highlight() {
								
							}
							
							/**
							 * Both lists are shared by reference with the ES7 highlight.
							 */
							public Highlight(ESBookendContentsV2SearchResultES7.InnerHits.Pages.Hits.HitItem.Highlight highlight) {
								this.pages_text = highlight.pages_text;
								this.pages_text_ja = highlight.pages_text_ja;
							}

							@Override
							public String toString() {
								return "Highlight {" + (pages_text != null ? "pages_text=" + pages_text + ", " : "")
										+ (pages_text_ja != null ? "pages_text_ja=" + pages_text_ja : "") + "}";
							}
							
						}

						/*"inner_hits": {
						            "pages": {
						              "hits": {
						                "total": 1154,
						                "max_score": 6.282046,
						                "hits": [
						                  {
						                    "_index": "eif3",
						                    "_type": "eif",
						                    "_id": "6DMSE0_yaYVfLZeHeSKt",
						                    "_nested": {
						                      "field": "pages",
						                      "offset": 27
						                    },
						                    "_score": 6.282046,
						                    "_source": {
						                      "page": 27		ここへ入れました
						                    },
						                    "highlight": { ・・・・ }
										        */
						public class InnerSource {
							/**
							 * Typed as the index's Page, so the page number, text and embeddings
							 * read from a hit have the same type as those written at index time.
							 */
							public ESBookendContentsV2IndexData.Page pages;

							@Override
							public String toString() {
								return "InnerSource {" + (pages != null ? "pages=" + pages : "") + "}";
							}
							
						}

					}
				}
		  }
	}
	
    /////////////////////////////////////////////////////////////////
}
