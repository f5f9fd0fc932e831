/*
 * Holds one V2 document as stored in the contents index. It carries bibliographic fields, free
 * slots param1 to param5, timestamps, and a list of pages, each with its number, text and
 * embedding vectors. Numeric fields are boxed, so a partly filled object keeps unset values null,
 * and toString prints only the fields that are set. Page and KnnData are non-static inner classes,
 * so creating one needs an enclosing instance, as in data.new Page(2, text).
 */
package net.calmera.bookend.search.elasticsearch.data;

import java.util.List;

public class ESBookendContentsV2IndexData {
//	{
//		  "_index": "eif3",
//		  "_type": "eif",
//		  "_id": "QPEnJNTXbqKM9Ac8Q07a",
//		  "_version": 1,
//		  "found": true,
//		  "_source": {
//		    "content_id": "nwcd5h0VbR5f4nyoAG5d_4",
//		    "owner_id": 0,
//		    "identifier": "nb00000739",
//		    "title": "うるとら・さうんど",
//		    "title_kana": "ﾊﾞﾝｱﾚﾝ",
//		    "author": "渥美清太郎 著",
//		    "author_kana": "ｱﾂﾐ ｾｲﾀﾛｳ",
//		    "publisher": "文華堂書店",
//		    "keywords": "",
//		    "description": "文華堂書店, 昭和6",
//		    "language": "jpn",
//		    "total_page": 3,
//		    "file_type": 2,			コンテンツの種類 画像なら1 テキストなら2
//		    "file_size": 15081472,	ファイルサイズ
//		    "toc": "",
//		    "pages": {
//		      "page": 2,
//		      "text": "metadata\n<div class=\"page\">\nnb00000739\n</div>\n\n使い方",
//		      "text_embed": [
//		        {
//		          "knn": [
//		            20,
//		            30,
//		            4.3,
//		            43.5
//		          ]
//		        }
//		      ]
//		    },
//		    "param1": "",
//		    "param2": "",
//		    "param3": "",
//		    "param4": "",
//		    "param5": "",
//		    "created": "2019-06-03T19:45:02",
//		    "updated": null
//		  },
//		  "knn": {
//		
//		  }
//		}
	
	///////////////////////////////////////////////
	
	/**embeddatの単位*/
	public class KnnData{
		/**
		 * One embedding vector. In the sample JSON, each element of text_embed is an object whose
		 * single knn key holds the numbers.
		 */
		public List<Float> knn;// [10.0,11.1]},
		public KnnData() {
			
		}
		/**
		 * Stores the caller's list itself, so later changes to that list show up here.
		 */
		public KnnData(List<Float> knn) {
			this.knn = knn;
		}
		@Override
		public String toString() {
			return "KnnData [knn=" + knn + "]";
		}
		
	}
	public class Page{
		public int page;// 2,
		public String text;// "metadata\n<div class=\"page\">\nnb00000739\n</div>\n\n使い方",
		/**
		 * One entry per embedding vector for this page's text.
		 */
		public List<KnnData> text_embed;
		
		public Page() {
			
		}
		
		/**
		 * Sets only the number and the text, so text_embed stays null until it is assigned.
		 */
		public Page(int page, String text) {
			this.page = page;
			this.text = text;
		}

		@Override
		public String toString() {
			return "Page [page=" + page + ", text=" + text + ", text_embed=" + text_embed + "]";
		}
		
	}
	
	///////////////////////////////////////////////
	
	public String content_id;// "nwcd5h0VbR5f4nyoAG5d_4",
	/**
	 * Boxed, unlike the int fields of ESBookendContentsIndex, so null here means the value was not
	 * given rather than 0.
	 */
	public Integer owner_id;// 0,
	public String identifier;// "nb00000739",
	public String title;// "うるとら・さうんど",
	public String title_kana;// "ﾊﾞﾝｱﾚﾝ",
	public String author;// "渥美清太郎 著",
	public String author_kana;// "ｱﾂﾐ ｾｲﾀﾛｳ",
	public String publisher;// "文華堂書店",
	public String keywords;// "",
	public String description;// "文華堂書店, 昭和6",
	public String language;// "jpn",
	public Integer total_page;// 3,
	public Integer file_type;// 2,
	/**
	 * A Long, so byte counts above the int range fit.
	 */
	public Long file_size;// 15081472,
	public String toc;// "",
	/**
	 * One element per page. This nested pages field is what V2 search results return as inner
	 * hits.
	 */
	public List<Page> pages;
	/**
	 * Five general-purpose string slots with no fixed meaning in this code; the V2 search
	 * highlight maps each of them too.
	 */
	public String param1;// "",
	public String param2;// "",
	public String param3;// "",
	public String param4;// "",
	public String param5;// "",
	public String created;// "2019-06-03T19:45:02",
	public String updated;// null
	
	/**
	 * Each null field is dropped together with its label; for example, a record with only
	 * content_id and title set prints just those two entries.
	 */
	@Override
	public String toString() {
		return "ESBookendContentsV2IndexData ["
				+ (content_id != null ? "content_id=" + content_id + ", " : "")
				+ (owner_id != null ? "owner_id=" + owner_id + ", " : "")
				+ (identifier != null ? "identifier=" + identifier + ", " : "")
				+ (title != null ? "title=" + title + ", " : "")
				+ (title_kana != null ? "title_kana=" + title_kana + ", " : "")
				+ (author != null ? "author=" + author + ", " : "")
				+ (author_kana != null ? "author_kana=" + author_kana + ", " : "")
				+ (publisher != null ? "publisher=" + publisher + ", " : "")
				+ (keywords != null ? "keywords=" + keywords + ", " : "")
				+ (description != null ? "description=" + description + ", " : "")
				+ (language != null ? "language=" + language + ", " : "")
				+ (total_page != null ? "total_page=" + total_page + ", " : "")
				+ (file_type != null ? "file_type=" + file_type + ", " : "")
				+ (file_size != null ? "file_size=" + file_size + ", " : "")
				+ (toc != null ? "toc=" + toc + ", " : "")
				+ (pages != null ? "pages=" + pages + ", " : "")
				+ (param1 != null ? "param1=" + param1 + ", " : "")
				+ (param2 != null ? "param2=" + param2 + ", " : "")
				+ (param3 != null ? "param3=" + param3 + ", " : "")
				+ (param4 != null ? "param4=" + param4 + ", " : "")
				+ (param5 != null ? "param5=" + param5 + ", " : "")
				+ (created != null ? "created=" + created + ", " : "")
				+ (updated != null ? "updated=" + updated : "") + "]";
	}
	
	
}
