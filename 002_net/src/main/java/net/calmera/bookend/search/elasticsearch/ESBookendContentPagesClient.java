/*
 * Wraps an ElasticsearchClient for the "bookend-content-pages" index, where each page of a content
 * is one document with id content_id + "_" + page. Request bodies are built by string
 * concatenation, and responses are decoded into result classes with JSONIC. Public search methods
 * come in pairs, one returning the raw JSON and one returning the decoded result. Within each pair
 * only the filter differs, built by the Elasticsearch helpers or null for all contents. One client
 * is created in the constructor and released by close().
 */
package net.calmera.bookend.search.elasticsearch;

import java.io.IOException;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.search.elasticsearch.Elasticsearch.QueryType;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentPagesAggregationResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentPagesGetResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentPagesIndex;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentPagesSearchResult;
import net.calmera.bookend.search.elasticsearch.data.SearchOption;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ESBookendContentPagesClient {
	
	private static Logger _log = LogManager.getLogger(ESBookendContentPagesClient.class);
	
	private ElasticsearchClient esClient;
	
	/**
	 * content_id values longer than 32 characters are not indexed under ignore_above, so term
	 * queries on them cannot match. owner_id is a short, which limits it to -32768..32767. created
	 * and updated must be strings in the yyyy-MM-dd HH:mm:ss form.
	 */
	public static final String MAPPING_BOOKEND_CONTENT_PAGES
			= "{" +
			  "  \"properties\": {" + //properties定義
			  "      \"content_id\": {\"type\": \"keyword\", \"ignore_above\": 32}," +
			  "      \"owner_id\": {\"type\": \"short\"}," +
			  "      \"page\": {\"type\": \"integer\"}," +
			  "      \"total_page\": {\"type\": \"integer\"}," +
			  "      \"text\": {\"type\": \"text\"}," +
			  "      \"created\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"}," +
			  "      \"updated\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"}" +
			  "  }" + //properties定義閉じ
			  "}"; //JSONデータ閉じ
	
	/**
	 * Produces
	 * {"size":...,["from":...,]"_source":[...],"query":{"bool":{"must":{...}[,filter]}},"highlight":{...}[,search_after][,sort]}.
	 * _source is limited to three fields, so hits do not carry the page text; the highlight
	 * fragments supply the matched text instead. A null option.from is left out, which leaves the
	 * offset at the Elasticsearch default.
	 */
	private static String createRequestBodyForSearchContentPages(
			QueryType queryType, String queryText,
			String filterQuery, SearchOption option) {
		
		String query = "{";
		
		//size
		query += "  \"size\": " + option.maxDataSize + ",";
		
		//from
		if (option.from != null) {
			query += "\"from\": " + option.from + ",";
		}
		
		//_source
		query += "  \"_source\": [\"content_id\", \"page\", \"total_page\"],";
		
		//query
		query += "  \"query\": {";
		query += "    \"bool\": {";
		
		//must
		query += "      \"must\": {"; //mustの入れ子
		
		// The helper's output is placed between the braces opened above and closed below, so it
		// must be the body of the must object.
		query += Elasticsearch.createQueryBoolMust(queryType, queryText, "text");
		
		query += "      }"; //mustの閉じ
		
		//filter query
		if (!StringUtil.isEmpty(filterQuery)) {
			// A leading comma is added here, so filterQuery must be one complete bool member with
			// no comma of its own.
			query += "  ," + filterQuery;
		}
		
		query += "    }"; //boolクエリ閉じ
		query += "  }"; //queryパラメータ閉じ

		//highlight
		query += "  ,\"highlight\": {"; //highlightの入れ子
		query += "     \"fields\": {";
		query += "       \"text\": {}";
		
		query += "     },";

		//fragment定義
		query += "     \"fragment_size\": " + option.fragmentSize + ",";
		query += "\t  \"number_of_fragments\": " + option.maxFragmentSize;
		
		query += "  }"; //highlightの閉じ
		
		// "search_after": を設定する場合の処理
		if (StringUtil.isNotEmpty(option.searchAfter)) {
			// Elasticsearch accepts search_after only together with a sort, so a caller setting
			// option.searchAfter also needs option.sort. The content_id then page order gives the
			// stable sequence that paging resumes from.
			query += "," + Elasticsearch.createSearchAfter(option.searchAfter);
		}
		
		// sortの設定
		if (option.sort) {
			query += "  ,\"sort\" : [";
			query += "    { \"content_id\": \"asc\" },";
			query += "    { \"page\" : \"asc\" }";
			query += "  ]";
		}
		
		query += "}"; //全体閉じ
		
		return query;
	}
	
	/**
	 * インスタンス生成
	 */
	public ESBookendContentPagesClient(ElasticsearchInfo info) throws IOException {
		esClient = new ElasticsearchClient(info);
	}
	
	/**
	 * クライアントのリクエスト・レスポンスのログフラグ
	 */
	public boolean isLogEnable() {
		return esClient.isLogEnable();
	}
	
	/**
	 * クライアントのリクエスト・レスポンスのログフラグの設定
	 */
	public void setLogEnable(boolean log_enable) {
		esClient.setLogEnable(log_enable);
	}
	
	/**
	 * クライアントの切断
	 */
	public void close() throws IOException {
		// Nulling the field makes a second close() do nothing.
		if (esClient != null) {
			esClient.close();
			esClient = null;
		}
	}
	
	/**
	 * Drops every indexed page and recreates the index with the mapping under type "doc". The true
	 * flag on delete lets the reset proceed when the index does not exist yet.
	 */
	public void resetIndex() throws IOException {
		//同じindex名のindexがある場合には削除して再作成
		esClient.deleteIndex("bookend-content-pages", true);
		esClient.createIndex("bookend-content-pages");
		esClient.createMapping(
				"bookend-content-pages", 
				"doc", ESBookendContentPagesClient.MAPPING_BOOKEND_CONTENT_PAGES);
	}
	
	/**
	 * Index作成
	 */
	public String createIndex(ESBookendContentPagesIndex data) throws IOException {
		
		// Reading the current document first keeps its original created time when a page is
		// indexed again. ignoreError is true so that a missing page reads as not found.
		ESBookendContentPagesGetResult current = getIndex(data.content_id, data.page, true);
		if (current.found != null && current.found) {
			// Only created is carried over; updated keeps the value the caller put in data.
			data.created = current._source.created;
		}
		
		// The id is derived from content and page, so indexing the same page again overwrites it
		// instead of adding a duplicate; content "abc" page 3 becomes "abc_3".
		String doc_id = data.content_id + "_" + data.page;
		String json = JSON.encode(data, true);
		
		return esClient.createIndexData(
				"bookend-content-pages", 
				"doc", doc_id, json);
	}

	/**
	 * 指定されたcontent_idが所有ページインデックスの削除
	 */
	public String deleteIndex(String content_id, boolean ignoreError) throws IOException {
		//JSON文字列に埋め込むためエスケープ
		String escaped_id = String.valueOf(content_id).replace("\\", "\\\\").replace("\"", "\\\"");
		
		//content_idによる削除
		String query = "";
		query += "{";
		query += "\t\"size\": -1,";
		query += "\t\"query\": {";
		query += "\t\t\"bool\": {";
		query += "\t\t\t\"must\": {";
		query += "\t\t\t\t\"term\": {\"content_id\": \"" + escaped_id + "\"}"; //keywordなので完全一致
		query += "\t\t\t}";
		query += "\t\t}";
		query += "\t}";
		query += "}";
		
		return esClient.deleteIndexDataByQuery("bookend-content-pages", 
				"doc", query, ignoreError);
	}
	
	public String deleteIndex(String content_id, int page, boolean ignoreError) throws IOException {
		// Uses the same id scheme as createIndex, so this removes exactly one page document.
		String doc_id = content_id + "_" + page;

		return esClient.deleteIndexData(
				"bookend-content-pages", 
				"doc", doc_id, ignoreError);
	}
	
	/**
	 * 指定されたコンテンツ・ページのIndexの取得(JSON形式)
	 */
	public String getIndexRaw(String content_id, int page, boolean ignoreError) throws IOException {

		String doc_id = content_id + "_" + page;
		
		return esClient.getIndexData("bookend-content-pages", 
				"doc", doc_id, ignoreError);
	}
	
	/**
	 * 指定されたコンテンツ・ページのIndexの取得
	 */
	public ESBookendContentPagesGetResult getIndex(String content_id, int page, boolean ignoreError) throws IOException {
		
		return JSON.decode(
				getIndexRaw(content_id, page, ignoreError), 
				ESBookendContentPagesGetResult.class);
	}
	
	/**
	 * 指定されたコンテンツ・ページのIndex存在チェック
	 */
	public boolean isExist(String content_id, int page) throws IOException {
		ESBookendContentPagesGetResult result = getIndex(content_id, page, true);
		
		// found is a Boolean that can be null in the decoded response, so it is checked before
		// unboxing.
		return result.found != null && result.found;
	}
	
	/**
	 * 指定された複数コンテンツインデックスに対する複数ページの内容の全文検索(JSON形式)
	 */
	public String searchWithContentIdsRaw(
			QueryType queryType, String queryText, 
			List<String> contentIds, SearchOption option) throws IOException {
		return searchRaw(queryType, queryText, 
				Elasticsearch.createFilterQueryForContentIds(contentIds), option);
	}
	
	/**
	 * 指定された複数コンテンツインデックスに対する複数ページの内容の全文検索
	 */
	public ESBookendContentPagesSearchResult searchWithContentIds(
			QueryType queryType, String queryText,
			List<String> contentIds, SearchOption option) throws IOException {
		return search(queryType, queryText, 
				Elasticsearch.createFilterQueryForContentIds(contentIds), option);
	}
	
	/**
	 * 指定されたコンテンツインデックスに対するすべてのページの全文検索(JSON形式)
	 */
	public String searchWithCoontentIdRaw(
			QueryType queryType, String queryText,
			String contentId, SearchOption option) throws IOException {
		return searchRaw(queryType, queryText, 
				Elasticsearch.createFilterQueryForContentId(contentId), option);
	}
	
	/**
	 * 指定されたコンテンツインデックスに対するすべてのページの全文検索
	 */
	public ESBookendContentPagesSearchResult searchWithContentId(
			QueryType queryType, String queryText,
			String contentId, SearchOption option) throws IOException {
		return search(queryType, queryText, 
				Elasticsearch.createFilterQueryForContentId(contentId), option);
	}
	
	/**
	 * 指定された所有IDのコンテンツインデックスに対するすべてのページの全文検索(JSON形式)
	 */
	public String searchWithOwnerIdRaw(
			QueryType queryType, String queryText, 
			int ownerId, SearchOption option) throws IOException {
		return searchRaw(queryType, queryText, 
				Elasticsearch.createFilterQueryForOwnerId(ownerId), option);
	}
	
	/**
	 * 指定された所有IDのコンテンツインデックスに対するすべてのページの全文検索
	 */
	public ESBookendContentPagesSearchResult searchWithOwnerId(
			QueryType queryType, String queryText,
			int ownerId, SearchOption option) throws IOException {
		return search(queryType, queryText, 
				Elasticsearch.createFilterQueryForOwnerId(ownerId), option);
	}
	
	/**
	 * すべてのコンテンツインデックスのすべてのページの全文検索(JSON形式)
	 */
	public String searchRaw(
			QueryType queryType, String queryText, SearchOption option) throws IOException {
		// A null filter is skipped by the request builder, so the search covers every content.
		return searchRaw(queryType, queryText, null, option);
	}
	
	/**
	 * すべてのコンテンツインデックスのすべてのページの全文検索
	 */
	public ESBookendContentPagesSearchResult search(
			QueryType queryType, String queryText, SearchOption option) throws IOException {
		return search(queryType, queryText, null, option);
	}

	private String searchRaw(
			QueryType queryType, String queryText, 
			String filterQuery, SearchOption option) throws IOException {
		String query = createRequestBodyForSearchContentPages(queryType, queryText, filterQuery, option);
		
		return esClient.searchIndex(
				"bookend-content-pages", "doc", query);
	}
	
	/**
	 * search_afterオプションに対応したsearchAfter値をセットする.
	 */
	private ESBookendContentPagesSearchResult search(
			QueryType queryType, String queryText,
			String filterQuery, SearchOption option) throws IOException {
		
		ESBookendContentPagesSearchResult result = JSON.decode(
				searchRaw(queryType, queryText, filterQuery, option), 
				ESBookendContentPagesSearchResult.class);
		// Called on the decoded result before it is returned, so both public decoded search
		// methods give back the result after this call.
		result.setNextSearchAfter();
		
		return result;
	}
	
	/**
	 * callbackを経由して逐次取り込む
	 */
	private void searchByCallbackRaw(
			QueryType queryType, String queryText,
			String filterQuery, SearchOption option,
			ElasticsearchCallback callback) throws IOException {
		String query = createRequestBodyForSearchContentPages(queryType, queryText, filterQuery, option);
		
		esClient.searchIndexWithCallback(
				"bookend-content-pages", "doc", query, callback);
	}
	
	/**
	 * 指定したコンテンツID集合からヒットした複数コンテンツに対するコンテンツ単位でのヒット数をJSON形式で取得する.
	 * 
	 * contentIdsがnullの場合にはフィルタなしで集計する.
	 */
	public String searchRawAggregationByContentId(
			QueryType queryType, String queryText, int maxDataSize, 
			List<String> contentIds) throws IOException {
		return searchAggregationByContentIdRaw(queryType, queryText, maxDataSize, (contentIds != null) ? 
				Elasticsearch.createFilterQueryForContentIds(contentIds) : null);
	}
	
	/**
	 * 指定したコンテンツID集合からヒットした複数コンテンツに対するコンテンツ単位でのヒット数を取得する.
	 * 
	 * contentIdsがnullの場合にはフィルタなしで集計する.
	 */
	public ESBookendContentPagesAggregationResult searchAggregationByContentId(
			QueryType queryType, String queryText, int maxDataSize, 
			List<String> contentIds) throws IOException {
		return searchAggregationByContentId(queryType, queryText, maxDataSize, (contentIds != null) ? 
				Elasticsearch.createFilterQueryForContentIds(contentIds) : null);
	}
	
	/**
	 * 指定したフィルタでヒットした複数コンテンツに対するコンテンツ単位でのヒット数をJSON形式で取得する.
	 */
	private String searchAggregationByContentIdRaw(
			QueryType queryType, String queryText, int maxDataSize,
			String filter) throws IOException {
		// Hits are grouped by the content_id field under the aggregation name "hit_pages";
		// maxDataSize and the optional filter are passed straight to the shared builder.
		String query = Elasticsearch.createRequestBodyForAggregationSearchContentPages(
				queryType, queryText, 
				maxDataSize, filter, "hit_pages", "content_id");
		
		return esClient.searchIndex("bookend-content-pages",
				"doc", query);
	}
	
	/**
	 * 指定したフィルタでヒットした複数コンテンツに対するコンテンツ単位でのヒット数を取得する.
	 */
	private ESBookendContentPagesAggregationResult searchAggregationByContentId(
			QueryType queryType, String queryText, int maxDataSize,
			String filter) throws IOException {
		
		return JSON.decode(
				searchAggregationByContentIdRaw(
						queryType, queryText, maxDataSize, filter), 
						ESBookendContentPagesAggregationResult.class);
	}
}
