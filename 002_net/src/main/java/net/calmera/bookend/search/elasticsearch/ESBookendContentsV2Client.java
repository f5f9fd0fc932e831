/*
 * Wraps an Elasticsearch client for one index of book contents: it builds request bodies as nested
 * maps, encodes them with JSONIC, sends them through ElasticsearchClient and decodes the replies
 * into typed result classes. Searches start in the static factory methods, which fill a
 * SearchOptionV2. createSearchRequestObj turns that option into a bool query, searchRaw encodes
 * and sends it, and search decodes the reply in the ES7 shape when the server reports version 7 or
 * above. Every request uses the index name and doc type held by the instance. No call may follow
 * close, because close leaves the wrapped client null.
 */
package net.calmera.bookend.search.elasticsearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2CreateResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2DeleteResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2GetResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2IndexData;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2SearchResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2SearchResultES7;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2UpdateIndexData;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2UpdateResult;
import net.calmera.bookend.search.elasticsearch.data.ESInfoResult;
import net.calmera.bookend.search.elasticsearch.data.SearchOptionV2;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ESBookendContentsV2Client {

	private static Logger _log = LogManager.getLogger(ESBookendContentsV2Client.class);
	
	/**
	 * Created by the constructor and set to null by close; every request method goes through it.
	 */
	private ElasticsearchClient esClient;
	/**
	 * Default target index for every request; setIndexName replaces it for all later calls.
	 */
	private String	indexName = "bookend-contents-v2";
	/**
	 * Sent as the type on most calls; updatePagesTextEmbed passes an empty type instead of this
	 * value.
	 */
	private String docType = "doc";

	/**
	 * Mapping that resetIndex installs. "pages" is nested, so a query matches one page's text at a
	 * time and can return that page through inner_hits. content_id is a keyword, and values longer
	 * than 32 characters are not indexed. Both dates must match "yyyy-MM-dd HH:mm:ss".
	 */
	public static final String MAPPING_BOOKEND_CONTENTS_V2 =
			"{" +
			"  \"properties\": { " +
			"     \"content_id\": {\"type\": \"keyword\", \"ignore_above\": 32}, " + 
			"     \"owner_id\": {\"type\": \"short\"}, " + 
			"     \"identifier\": {\"type\": \"text\"}, " + 
			"     \"title\": {\"type\": \"text\"}, " + 
			"     \"author\": {\"type\": \"text\"}, " + 
			"     \"publisher\": {\"type\": \"text\"}, " + 
			"     \"description\": {\"type\": \"text\"}, " + 
			"     \"language\": {\"type\": \"text\"}, " + 
			"     \"total_page\": {\"type\": \"integer\"}, " + 
			"     \"file_type\": {\"type\": \"byte\"}, " + 
			"     \"file_size\": {\"type\": \"long\"}, " + 
			"     \"toc\": {\"type\": \"text\"}, " + 
			"     \"pages\": { " + 
			"       \"type\": \"nested\", " + 
			"       \"properties\": { " + 
			"         \"page\": {\"type\": \"integer\"}, " + 
			"         \"text\": {\"type\": \"text\"} " + 
			"       } " + 
			"     }, " + 
			"     \"created\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"}, " + 
			"     \"updated\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"}" + 
			"  }" +
			"}";

	
	/*
	 * create SearchOption object
	 */

	private List<Object> createQueryStringObj(List<SearchOptionV2.QueryStringOption> options) {
		
		// Produces one query_string clause per option, in list order. An empty list gives an empty
		// list, which adds no clause to the must or should array.
		List<Object> queries = new ArrayList<Object>();
			
		for( int i = 0; i < options.size(); i++ ){
			queries.add(createQueryStringObj(options.get(i)));
		}
		
		return queries;
	}

	/**
	 * Leaves out fields and analyzer when they are null, so Elasticsearch falls back to its
	 * defaults; query is always written, even if it is null. Example: query "test" with fields
	 * [title, author] gives {"query_string":{"fields":["title","author"],"query":"test"}}.
	 */
	private HashMap<String, Object> createQueryStringObj(SearchOptionV2.QueryStringOption option){
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		HashMap<String, Object> query_string = new HashMap<String, Object>();
	
		if( option.fields != null ){
			query_string.put("fields", option.fields);
		}

		if( option.analyzer != null ){
			query_string.put("analyzer", option.analyzer);
		}

		query_string.put("query", option.query);
		
		result.put("query_string", query_string);
		
		return result;
	}

	/**
	 * Wraps a single query_string clause in a bool with one must clause; createNestedQueryObj uses
	 * it as the query run against each nested page.
	 */
	private HashMap<String, Object> createBoolQueryObj(SearchOptionV2.QueryStringOption option){
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		HashMap<String, Object> bool = new HashMap<String, Object>();
	
		bool.put("must", createQueryStringObj(option));

		result.put("bool", bool);
		
		return result;
	}

	/**
	 * The nested clause matches sub-documents under path, and inner_hits returns the matching
	 * ones. Those hits follow their own from/size window, a restricted _source and an optional
	 * highlight. score_mode is left out when null. With the factory values (size 100, score_mode
	 * "sum"), a book's score is the sum of its matching pages' scores, and up to 100 pages are
	 * listed per book.
	 */
	private HashMap<String, Object> createNestedQueryObj(SearchOptionV2.NestedQueryOption option) {
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		HashMap<String, Object> nested = new HashMap<String, Object>();
		
		nested.put("path", option.path);
		nested.put("query", createBoolQueryObj(option.queryStringOption));  
		
		HashMap<String, Object> inner_hits = new HashMap<String, Object>();
		inner_hits.put("from", option.from);  
		inner_hits.put("size", option.size);  
		inner_hits.put("_source", option.sourceFields);

		if( option.highlightOption != null ){
			inner_hits.put("highlight", createHighlightObj(option.highlightOption));
		}
		nested.put("inner_hits", inner_hits);  
		
		if( option.scoreMode != null ){
			nested.put("score_mode", option.scoreMode);
		}
		
		result.put("nested", nested);
		
		return result;
	}
	
	/**
	 * Filter clauses restrict hits without affecting the score. contentIds becomes one terms
	 * filter on content_id. ownerId is added only when it is greater than 0, so 0 or a negative
	 * value means no owner filter. With neither set, the result is an empty array.
	 */
	private ArrayList<Object> createFilterArray(SearchOptionV2.FilterOption option) {
		
		ArrayList<Object> filters = new ArrayList<Object>();
		
		if( option.contentIds != null ){
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("content_id", option.contentIds);

			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("terms", values);
			filters.add(filter);
		}

		if( option.ownerId > 0 ){
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("owner_id", option.ownerId);

			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("term", values);
			filters.add(filter);
		}
		
		return filters;
	}

	/**
	 * Each field gets an empty settings object, and the LinkedHashMap keeps the caller's field
	 * order. option.fields must be non-null. fragment_size and number_of_fragments are always
	 * written with whatever values the option holds.
	 */
	private HashMap<String, Object> createHighlightObj(SearchOptionV2.HighlightOption option){
		
		LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();  
		for( int i = 0; i < option.fields.size(); i++ ){
			fields.put(option.fields.get(i), new HashMap<String, Object>());
		}

		HashMap<String, Object> highlight = new HashMap<String, Object>();
		highlight.put("fields", fields);
		highlight.put("fragment_size", option.fragmentSize);
		highlight.put("number_of_fragments", option.numberOfFragments);

		return highlight;
	}

	/**
	 * Checks every entry before anything is sent and throws IllegalArgumentException on an empty
	 * field or on an order other than "", "asc" or "desc" (case ignored). order must not be null,
	 * because its length() is read. An empty order emits the bare field name and leaves the
	 * direction to the server. Example: [{title,"desc"},{created,""}] gives
	 * [{"title":"desc"},"created"].
	 */
	private ArrayList<Object> createSortArray(List<SearchOptionV2.SortOption> sortOptions) {
		
		ArrayList<Object> sorts = new ArrayList<Object>();
		
		for( int i = 0; i < sortOptions.size(); i++ ){
			String field = sortOptions.get(i).field;
			String order = sortOptions.get(i).order;
			
			if( StringUtil.isEmpty(field) ){
				throw new IllegalArgumentException("SortOption object has no field name.");
			}
			
			if( order.length() > 0 && !order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc") ){
				throw new IllegalArgumentException("SortOption object has invalid order value.: " + order);
			}
			
			
			if( sortOptions.get(i).order.length() > 0 ){
				HashMap<String, Object> sort = new HashMap<String, Object>();
				sort.put(sortOptions.get(i).field, sortOptions.get(i).order);
				sorts.add(sort); 
			}
			else {
				sorts.add(sortOptions.get(i).field);
			}
		}

		return sorts;
	}

	/**
	 * from and size are always written, and _source only when it is set. The bool query collects
	 * must, should and filter sections; if all three options are null, the bool is empty.
	 * highlight and sort go at the top level, beside the query.
	 */
	private HashMap<String, Object> createSearchRequestObj(SearchOptionV2 option) {
		
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("from", option.from);
		request.put("size", option.size);
		
		if( option.sourceFields != null ){
			request.put("_source", option.sourceFields);
		}
		
		HashMap<String, Object> query = new HashMap<String, Object>();
		HashMap<String, Object> bool = new HashMap<String, Object>();
		
		
		// Query-string clauses come first, then the nested clause; a MustOption with neither set
		// yields an empty must array.
		if( option.mustOption != null ){
			ArrayList<Object> queries = new ArrayList<Object>();
			
			if( option.mustOption.queryStringOption != null ){
				queries.addAll(createQueryStringObj(option.mustOption.queryStringOption));
			}
			
			if( option.mustOption.nestedQueryOption != null ){
				queries.add(createNestedQueryObj(option.mustOption.nestedQueryOption));
			}
			
			bool.put("must", queries);
		}

		if( option.shouldOption != null ){
			ArrayList<Object> queries = new ArrayList<Object>();
			
			if( option.shouldOption.queryStringOption != null ){
				queries.addAll(createQueryStringObj(option.shouldOption.queryStringOption));
			}
			
			if( option.shouldOption.nestedQueryOption != null ){
				queries.add(createNestedQueryObj(option.shouldOption.nestedQueryOption));
			}
			
			bool.put("should", queries);
			
			// The factory sets this to 1, so a hit needs at least one of the should clauses,
			// either the field query or the page query.
			bool.put("minimum_should_match", option.shouldOption.minimumShouldMatch);
		}

		if( option.filterOption != null ){
			bool.put("filter", createFilterArray(option.filterOption));
		}
		
		query.put("bool", bool);
		request.put("query", query);

		if( option.highlightOption != null ){
			request.put("highlight", createHighlightObj(option.highlightOption));
		}
		
		if( option.sortOption != null ){
			request.put("sort", createSortArray(option.sortOption));
		}
		

		return request;
	}
	
	/*
	 * Elastic Client 
	 */
	public ESBookendContentsV2Client(ElasticsearchInfo info) throws IOException {
		// Opening the underlying client can fail with IOException, which propagates to the caller.
		esClient = new ElasticsearchClient(info);
	}
	
	public boolean isLogEnable() {
		return esClient.isLogEnable();
	}
	
	public void setLogEnable(boolean enable) {
		esClient.setLogEnable(enable);
	}
	
	/**
	 * 対象インデックス名を外部から指定するためのsetter
	 * @param index_name 検索インデックス名
	 */
	public void setIndexName(String index_name) {
		this.indexName = index_name;
	}
	
	/**
	 * 対象doctypeを外部から指定するためのsetter
	 * @param doctype doctype
	 */
	public void setDocType(String doctype) {
		this.docType = doctype;
	}
	
	public void close() throws IOException{
		// The null check makes a second close a no-op.
		if( esClient != null ){
			esClient.close();
			esClient = null;
		}
	}

	public ESInfoResult getInfo() throws IOException {
		String result = esClient.getInfo();
		// Decodes the server information reply, which is what supplies the version that
		// isElasticSearch7orAbove tests elsewhere.
		return JSON.decode(result, ESInfoResult.class);
	}
	
	/**
	 * デフォルトの検索対象インデックス(MAPPING_BOOKEND_CONTENTS_V2)で、
	 * リセット更新を実施します。
	 * 
	 * @throws IOException
	 */

	public void resetIndex() throws IOException {
		// Removes every stored document. The order matters: the index is deleted, recreated empty,
		// and only then given the mapping, which needs the index to exist.
		esClient.deleteIndex(indexName, true);
		esClient.createIndex(indexName);

		esClient.createMapping(indexName, docType, MAPPING_BOOKEND_CONTENTS_V2);
	}
	
	/*
	 * IndexData 
	 */
	public String addOrUpdateIndexDataRaw(ESBookendContentsV2IndexData data) throws IOException{
		
		ESBookendContentsV2GetResult r = getIndexData(data.content_id, true);
		// Reads the stored document first, ignoring a not-found error, so an overwrite keeps its original
		// "created" value instead of the one in data. This costs one extra GET per write; when
		// nothing is found, data.created is sent as given.
		if( r.found != null && r.found == true )data.created = r._source.created;
		
		String content_id = data.content_id;
		// Pretty-printed, and sent as the whole document under content_id as its id, unlike
		// updateIndexDataRaw, which sends only non-null fields.
		String json = JSON.encode(data, true);
		
		return esClient.createIndexData(indexName, docType, content_id, json);
	}
	
	public ESBookendContentsV2CreateResult addOrUpdateIndexData(ESBookendContentsV2IndexData data) throws IOException{
		String json = addOrUpdateIndexDataRaw(data);
		ESBookendContentsV2CreateResult result = JSON.decode(json, ESBookendContentsV2CreateResult.class);
		
		// Version 7 replies report the outcome as a result string instead of a created flag, so
		// the flag is set from it. result.result must be present on 7 and above; "updated" leaves
		// created as decoded.
		if( esClient.isElasticSearch7orAbove() && result.result.equalsIgnoreCase("created")){
			result.created = true;
		}
		
		return result;
	}

	/**
	 * Stamps doc.updated with the current UTC time, which changes the caller's object, and wraps
	 * doc under "doc" for a partial update. Suppressing nulls means only fields that are set get
	 * merged. Example: a doc holding content_id and title sends
	 * {"doc":{"content_id":…,"title":…,"updated":…}}.
	 */
	public String updateIndexDataRaw(ESBookendContentsV2IndexData doc, boolean ignoreError) throws IOException {
		String content_id = doc.content_id;
		
		ESBookendContentsV2UpdateIndexData data = new ESBookendContentsV2UpdateIndexData();
		
		doc.updated = ElasticsearchClient.getCurrentUTCDateString();
		
		data.doc = doc;
		
		JSON json = new JSON();
		json.setSuppressNull(true);
		json.setPrettyPrint(true);
		String body = json.format(data);

		return esClient.updateIndexData(indexName, docType, content_id, body, ignoreError);
	}
	
	public ESBookendContentsV2UpdateResult updateIndexData(ESBookendContentsV2IndexData data, boolean ignoreError) throws IOException{

		String json = updateIndexDataRaw(data, ignoreError);
		return JSON.decode(json, ESBookendContentsV2UpdateResult.class);
	}

	/**
	 * Runs a stored-document script that replaces text_embed on the page at 0-based position index
	 * in the stored pages array. An index outside 0..size-1 fails the script's bounds check and
	 * leaves the document unchanged. Example: index 2 on a book with 2 pages changes nothing.
	 */
	public String updatePagesTextEmbed(String contentId, int index, ArrayList<HashMap<String, Object>> textEmbeds, boolean ignoreError) throws IOException{

		HashMap<String, Object> params = new HashMap<>();
		params.put("index", index);
		params.put("text_embed", textEmbeds);

		HashMap<String, Object> script = new HashMap<>();
		script.put("source",
			"if(params.index >= 0 && params.index < ctx._source.pages.size()) {\r\n" +
			"      ctx._source.pages[params.index].text_embed = params.text_embed;\r\n" +
			"    }");
		script.put("params", params);

		HashMap<String, Object> updateQuery = new HashMap<>();
		updateQuery.put("script", script);

		String body = JSON.encode(updateQuery);

		// script update body is sent as is (not wrapped in "doc"), with an empty type
		return esClient.updateIndexData(indexName, "", contentId, body, ignoreError);
	}

	public String deleteIndexDataRaw(String id, boolean ignoreError) throws IOException{
		return esClient.deleteIndexData(indexName, docType, id, ignoreError);
	}

	
	public ESBookendContentsV2DeleteResult deleteIndexData(String id, boolean ignoreError) throws IOException{
	
		// ignoreError is passed through unchanged to the underlying delete.
		String json = deleteIndexDataRaw(id, ignoreError);
		ESBookendContentsV2DeleteResult result = JSON.decode(json, ESBookendContentsV2DeleteResult.class);
		
		// Version 7 replies carry "deleted" or another result string instead of found, so found is
		// set from it. Any other string leaves found as decoded.
		if( esClient.isElasticSearch7orAbove() && result.result.equalsIgnoreCase("deleted")){
			result.found = true;
		}
		
		return result;
	}
	
	public String getIndexDataRaw(String contentId, boolean ignoreError) throws IOException{
		return esClient.getIndexData(indexName, docType, contentId, ignoreError);
	}

	/**
	 * When ignoreError is set, found may come back false or null, and _source may be absent, so
	 * callers check found first.
	 */
	public ESBookendContentsV2GetResult getIndexData(String contentId, boolean ignoreError) throws IOException{
		String json = getIndexDataRaw(contentId, ignoreError);
		ESBookendContentsV2GetResult result = JSON.decode(json, ESBookendContentsV2GetResult.class);
		
		return result;
	}
	
	public boolean isExistIndex(String contentId) throws IOException{

		// ignoreError is set and a null found counts as false, so only an explicit true reports
		// the document as present.
		ESBookendContentsV2GetResult data = getIndexData(contentId, true);
		return data.found != null && data.found;
	}
	
	/*
	 * Search
	 */
	
	/** 
	 * 指定したJSON文字列で検索します。
	 * json={
	 *   "query": {
     *      "bool": {
     *          "should": [
     *              { "query_string": {
	 *                  "default_field":"title",
	 *                  "query":"test"
	 *              }},
	 *              { "query_string": {
	 *                  "default_field":"author",
     *                  "query":"test"
	 *              }}
	 *          ]
	 *      }
     *   }
	 * }
	 * @param json
	 * @return ElasticSearch のレスポンス
	 * @throws IOException 
	 */
	public String searchRaw(String json) throws IOException {
		// The JSON body is passed through unchanged, without using SearchOptionV2.
		return esClient.searchIndex(indexName, docType, json);
	}

	public ESBookendContentsV2SearchResult search(String json) throws IOException {
		String result = searchRaw(json);
		// Always decodes into the pre-7 result shape, unlike search(SearchOptionV2), which checks
		// the server version.
		return JSON.decode(result, ESBookendContentsV2SearchResult.class);
	}

	public String searchRaw(SearchOptionV2 option) throws IOException {

		String json = JSON.encode(createSearchRequestObj(option));
		// Sends the map built by createSearchRequestObj, encoded compactly.
		return esClient.searchIndex(indexName, docType, json);
	}



	public ESBookendContentsV2SearchResult search(SearchOptionV2 option) throws IOException {
		String result = searchRaw(option);
		
		// Version 7 replies are decoded in their own shape and then converted, so callers get the
		// same result type on either version.
		if( esClient.isElasticSearch7orAbove()){
			ESBookendContentsV2SearchResultES7 r = JSON.decode(result, ESBookendContentsV2SearchResultES7.class);
			return new ESBookendContentsV2SearchResult(r);
		}
		else {
			return JSON.decode(result, ESBookendContentsV2SearchResult.class);
		}
	}

	
	
	/*
	 * Utility Method
	 */
	private static List<String> getDefaultSourdceFields() {
		// Used when the caller passes no source fields, so each hit returns only content_id and
		// title.
		List<String> list = new ArrayList<String>();
		list.add("content_id");
		list.add("title");
		return list;
	}
	
	private static List<String> getDefaultSearchFields() {
		// Default fields searched and highlighted, each with a ".ja" variant next to the plain
		// field.
		List<String> list = new ArrayList<>();
		list.add("title");
		list.add("title.ja");
		list.add("author");
		list.add("author.ja");
		list.add("publisher");
		list.add("publisher.ja");
		list.add("keywords");
		list.add("keywords.ja");
		list.add("description");
		list.add("description.ja");
		return list;
	}

	/**
	 * Creates a filter only when at least one argument is given. An ownerId of 0 is still stored
	 * but later dropped by the greater-than-zero check in createFilterArray.
	 */
	private static void setFilterOption(SearchOptionV2 option, Integer ownerId, List<String> contentIds){
		if( ownerId != null || contentIds != null ){
			option.filterOption = option.new FilterOption();
			
			if( contentIds != null ){
				option.filterOption.contentIds = contentIds;
			}
			
			if( ownerId != null ){
				option.filterOption.ownerId = ownerId; 
			}
		}
	}

	
	/**
	 * コンテンツ情報を検索するための検索オプションを作成します。
	 */
	public static SearchOptionV2 createOptionForSearchContentInfo(String query, Integer from, Integer size, List<String> sourceFields, List<String> fields, Integer ownerId, List<String> contentIds) throws IOException {
		
		// Builds one must query_string over the metadata fields and highlights the same fields.
		// from defaults to 0 and size to 10. With fields null, the ten default fields are both
		// searched and highlighted.
		if( sourceFields == null ){
			sourceFields = getDefaultSourdceFields();
		}
		
		if( fields == null ){
			fields = getDefaultSearchFields();
		}
		
		SearchOptionV2 option = new SearchOptionV2();
		
		option.from = from != null ? from.intValue() : 0;
		option.size = size != null ? size.intValue() : 10;
		option.sourceFields = sourceFields;
		option.mustOption = option.new MustOption();
		option.mustOption.queryStringOption = new ArrayList<>();
		option.mustOption.queryStringOption.add(option.new QueryStringOption(query, fields));
		
		option.highlightOption = option.new HighlightOption();
		option.highlightOption.fields = fields;
		
		setFilterOption(option, ownerId, contentIds);
		
		return option;
	}
	
	
	/**
	 * ページ本文を検索するための検索オプションを作成します。
	 */
	public static SearchOptionV2 createOptionForSearchPageText(String query, Integer from, Integer size, List<String> sourceFields, Integer ownerId, List<String> contentIds) throws IOException {
		
		// Searches page text through a nested query on "pages". Each matching book returns up to
		// 100 matching pages, carrying only their page number, and up to 100 highlight fragments
		// of 100 characters per page. The book score is the sum of its page scores.
		if( sourceFields == null ){
			sourceFields = getDefaultSourdceFields();
		}
		
		List<String> fields = new ArrayList<String>();
		fields.add("pages.text");
		fields.add("pages.text.ja");
		
		List<String> inner_source = new ArrayList<String>();
		inner_source.add("pages.page");
		
		SearchOptionV2 option = new SearchOptionV2();
		
		option.from = from != null ? from.intValue() : 0;
		option.size = size != null ? size.intValue() : 10;
		option.sourceFields = sourceFields;
		option.mustOption = option.new MustOption();
		option.mustOption.nestedQueryOption = option.new NestedQueryOption();
		option.mustOption.nestedQueryOption.from = 0;
		option.mustOption.nestedQueryOption.size = 100;
		option.mustOption.nestedQueryOption.path = "pages";
		option.mustOption.nestedQueryOption.scoreMode = "sum";
		option.mustOption.nestedQueryOption.queryStringOption = option.new QueryStringOption();
		option.mustOption.nestedQueryOption.queryStringOption.query = query;
		option.mustOption.nestedQueryOption.queryStringOption.fields = fields;

		option.mustOption.nestedQueryOption.sourceFields = inner_source;

		
		option.mustOption.nestedQueryOption.highlightOption = option.new HighlightOption();
		option.mustOption.nestedQueryOption.highlightOption.fields = fields;
		option.mustOption.nestedQueryOption.highlightOption.fragmentSize = 100;  
		option.mustOption.nestedQueryOption.highlightOption.numberOfFragments = 100;

		setFilterOption(option, ownerId, contentIds);
		
		return option;
	}
	

	/**
	 * コンテンツ情報とページ本文のいずれかに一致するものを検索するための検索オプションを作成します。
	 */
	public static SearchOptionV2 createOptionForSearchContentInfoAndPageText(String query, Integer from, Integer size, List<String> sourceFields, List<String> fields, Integer ownerId, List<String> contentIds) throws IOException {
		
		// Puts both the metadata query_string and the nested page query in should, with minimum 1,
		// so a book matches on either. sourceFields is not defaulted here: a null leaves _source
		// out of the request, and the server then returns the full stored source.
		if( fields == null ){
			fields = getDefaultSearchFields();
		}
		
		List<String> page_text_fields = new ArrayList<String>();
		page_text_fields.add("pages.text");
		page_text_fields.add("pages.text.ja");
		
		List<String> inner_source = new ArrayList<String>();
		inner_source.add("pages.page");
		
		SearchOptionV2 option = new SearchOptionV2();
		
		option.from = from != null ? from.intValue() : 0;
		option.size = size != null ? size.intValue() : 10;
		option.sourceFields = sourceFields;
		
		option.shouldOption = option.new ShouldOption();
		option.shouldOption.minimumShouldMatch = 1;

		option.shouldOption.nestedQueryOption = option.new NestedQueryOption();
		option.shouldOption.nestedQueryOption.from = 0;
		option.shouldOption.nestedQueryOption.size = 100;
		option.shouldOption.nestedQueryOption.path = "pages";
		option.shouldOption.nestedQueryOption.scoreMode = "sum";
		option.shouldOption.nestedQueryOption.queryStringOption = option.new QueryStringOption();
		option.shouldOption.nestedQueryOption.queryStringOption.query = query;
		option.shouldOption.nestedQueryOption.queryStringOption.fields = page_text_fields;

		option.shouldOption.nestedQueryOption.sourceFields = inner_source;

		option.shouldOption.nestedQueryOption.highlightOption = option.new HighlightOption();
		option.shouldOption.nestedQueryOption.highlightOption.fields = page_text_fields;
		option.shouldOption.nestedQueryOption.highlightOption.fragmentSize = 100;
		option.shouldOption.nestedQueryOption.highlightOption.numberOfFragments = 100;
		
		option.shouldOption.queryStringOption = new ArrayList<>();
		option.shouldOption.queryStringOption.add(option.new QueryStringOption(query, fields));
		
		setFilterOption(option, ownerId, contentIds);

		// The top-level highlight covers only the metadata fields; page-text highlights come back
		// inside each nested inner hit.
		option.highlightOption = option.new HighlightOption();
		option.highlightOption.fields = fields;
		
		return option;
	}

}
