package net.calmera.bookend.search.elasticsearch;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsGetResult;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsIndex;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsSearchResult;
import net.calmera.bookend.search.elasticsearch.data.SearchOption;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * bookend-contents クライアント ラッパ
 */
public class ESBookendContentsClient
{
    /** log */
    private static Logger _log = LogManager.getLogger(ESBookendContentsClient.class);

    /** ES クライアント */
    private ElasticsearchClient esClient;

    /** マッピング */
    public static final String MAPPING_BOOKEND_CONTENTS
        =   "{"
        +   "  \"properties\": {"
        +   "      \"content_id\": {\"type\": \"keyword\", \"ignore_above\": 32},"
        +   "      \"owner_id\": {\"type\": \"short\"},"
        +   "      \"identifier\": {\"type\": \"text\"},"
        +   "      \"title\": {\"type\": \"text\"},"
        +   "      \"author\": {\"type\": \"text\"},"
        +   "      \"publisher\": {\"type\": \"text\"},"
        +   "      \"description\": {\"type\": \"text\"},"
        +   "      \"total_page\": {\"type\": \"integer\"},"
        +   "      \"file_type\": {\"type\": \"byte\"},"
        +   "      \"file_size\": {\"type\": \"long\"},"
        +   "      \"created\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"},"
        +   "      \"updated\": {\"type\": \"date\", \"format\": \"yyyy-MM-dd HH:mm:ss\"}"
        +   "  }"
        +   "}";

    /** 検索対象フィールド */
    public static final String[] ALL_FIELDS = new String[] { "title", "author", "publisher", "description" };


    /**
     * searchRaw() の body を生成する
     *
     * @param query     クエリー文字列
     * @param fields    検索対象フィールド
     * @param filter    フィルタ文字列 (null 可)
     * @param from      検索結果の From
     * @param size      検索結果数
     */
    private static String createRequestBodyForSearchContents(String query, String[] fields, String filter, int from, int size)
    {
        String body = "{";
        // size and from are written as bare JSON numbers, so they need no escaping.
        body += "  \"size\": " + size + ",";
        body += "  \"from\": " + from + ",";

        body += "  \"query\": {";

        body += "    \"bool\": {";
        body += "      \"must\": {";
        body += "        \"multi_match\": {";
        // Only the query text and the field names are escaped. Everything else in this body is
        // either a number or fixed text.
        body += "          \"query\": \"" + escapeJsonString(query) + "\",";
        body += "          \"fields\": [";
        for( int i = 0 ; i < fields.length ; i++ )
        {
            // A comma goes before every name except the first. An empty fields array gives
            // "fields": [], and a null array throws at fields.length.
            if( i != 0 ) body += ",";
            body += "\"" + escapeJsonString(fields[i]) + "\"";
        }
        body += "          ]";
        body += "        }";     // multi_match
        body += "      }";       // must
        if( StringUtil.isEmpty(filter) == false )
        {
            // The filter text goes in unchanged as a sibling of "must" inside "bool". It must be a
            // complete JSON member that fits after this comma. A null or empty filter leaves only
            // the multi_match clause.
            body += "  ," + filter;
        }
        body += "    }";         // bool

        body += "  }";           // query

        body += "}";

        return body;
    }

    /**
     * JSON 文字列リテラル内に埋め込むためのエスケープを行う
     *
     * @param s    対象文字列
     * @return     エスケープ済み文字列
     */
    private static String escapeJsonString(String s)
    {
        // String.valueOf turns a null argument into the four-letter text "null", so a null query
        // searches for that word instead of throwing.
        String src = String.valueOf(s);
        // The extra 16 chars only pre-size the buffer for a few escapes; it still grows if more
        // are needed.
        StringBuilder sb = new StringBuilder(src.length() + 16);
        for( int i = 0 ; i < src.length() ; i++ )
        {
            char c = src.charAt(i);
            switch( c )
            {
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if( c < 0x20 || c == '\u2028' || c == '\u2029' )
                    {
                        sb.append(String.format("\\u%04x", (int)c));
                    }
                    else
                    {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * コンストラクタ. ElasticsearchInfo からクライアントを生成する.
     *
     * @param info    ElasticsearchInfo
     */
    public ESBookendContentsClient(ElasticsearchInfo info) throws IOException
    {
        esClient = new ElasticsearchClient(info);
    }


    /**
     * 送受信内容のログ出力を行うか.
     */
    public boolean isLogEnable()
    {
        return esClient.isLogEnable();
    }


    /**
     * 送受信内容のログ出力設定を行う.
     *
     * @param enable    true を指定すると出力する
     */
    public void setLogEnable(boolean enable)
    {
        esClient.setLogEnable(enable);
    }


    /**
     * 開放 (ES のセッションを閉じる).
     */
    public void close() throws IOException
    {
        if( esClient != null )
        {
            esClient.close();
            // Clearing the reference makes a second close() do nothing. Any other method called
            // after close() throws NullPointerException.
            esClient = null;
        }
    }


    /**
     * コンテンツ・インデックスを再作成する。
     */
    public void resetIndex() throws IOException
    {
        // 削除
        esClient.deleteIndex("bookend-contents", true);

        // 作成
        esClient.createIndex("bookend-contents");

        // マッピング
        esClient.createMapping("bookend-contents", "doc", MAPPING_BOOKEND_CONTENTS);
    }

    /**
     * インデックスを作成する.
     *
     * 同じ content_id のインデックスが存在する場合は上書きする.
     *
     * @param    index    インデックス
     * @return   作成されたインデックス識別子
     */
    public String createIndex(ESBookendContentsIndex index) throws IOException
    {
        // 自身が存在したら作成日をコピーする
        ESBookendContentsGetResult idxAlready = getIndex(index.content_id, true);
        // found is a Boolean that may be absent from the response, so it is checked for null
        // before unboxing.
        if( idxAlready.found != null && idxAlready.found.booleanValue() == true )
        {
            // Keeps the first creation date when a document is overwritten. updated and every
            // other field come from the caller's object.
            index.created = idxAlready._source.created;
        }

        // content_id is the document id, so a second call with the same content_id replaces the
        // stored document.
        String id   = index.content_id;
        String json = JSON.encode(index, true);
        return esClient.createIndexData("bookend-contents", "doc", id, json);
    }

    /**
     * インデックスを削除する.
     *
     * @param content_id    コンテンツ識別子
     * @param ignoreError   データ不在のエラーを無視する場合は true
     * @return              削除したインデックス識別子
     */
    public String deleteIndex(String content_id, boolean ignoreError) throws IOException
    {
        return esClient.deleteIndexData("bookend-contents", "doc", content_id, ignoreError);
    }

    /**
     * インデックスを取得する.
     *
     * @param id        識別子
     * @param ignoreError データ不在のエラーを無視する場合は true
     * @return   生成された文字列
     */
    public String getIndexRaw(String id, boolean ignoreError) throws IOException
    {
        return esClient.getIndexData("bookend-contents", "doc", id, ignoreError);
    }

    /**
     * インデックスを取得する.
     *
     * @param id        識別子
     * @param ignoreError データ不在のエラーを無視する場合は true
     * @return   バインドされたオブジェクト
     */
    public ESBookendContentsGetResult getIndex(String id, boolean ignoreError) throws IOException
    {
        return JSON.decode( getIndexRaw(id, ignoreError), ESBookendContentsGetResult.class );
    }

    /**
     * インデックスを取得し、存在したら true を返す
     */
    public boolean isExistIndex(String id) throws IOException
    {
        ESBookendContentsGetResult r = getIndex(id, true);
        return r.found != null && r.found.booleanValue();
    }

    /**
     * インデックス配列を取得する
     *
     * @param sortField    ソート対象フィールド名
     * @param option       検索オプション (続きを読むときには searchAfter を指定)
     * @return             生成された文字列
     */
    public String getAllIndexRaw(String sortField, SearchOption option) throws IOException
    {
        String body = "{";
        body += "  \"size\": " + option.maxDataSize + ",";
        body += Elasticsearch.createQueryGetAllData();
        // On the first page searchAfter is empty and no search_after clause is sent. Later pages
        // pass the value back through option.searchAfter.
        if( StringUtil.isNotEmpty(option.searchAfter) )
        {
            body += "  ,";
            body += Elasticsearch.createSearchAfter(option.searchAfter);
        }
        // The sort is always sent here because search_after can only resume from a sorted result.
        body += "  ,";
        // sortField is inserted into the JSON without escaping.
        body += "  \"sort\": { \"" + sortField + "\": \"asc\" }";

        body += "}";

        return esClient.searchIndex("bookend-contents", "doc", body);
    }

    /**
     * インデックス配列を取得する
     *
     * @param sortField    ソート対象フィールド名
     * @param option       検索オプション (続きを読むときには searchAfter を指定)
     * @return             生成されたオブジェクト
     */
    public ESBookendContentsSearchResult getAllIndex(String sortField, SearchOption option) throws IOException
    {
        ESBookendContentsSearchResult result
            = JSON.decode( getAllIndexRaw(sortField, option), ESBookendContentsSearchResult.class );

        // The continuation value is set on the result before it is returned. Both getAllIndex
        // overloads do this; search() does not.
        result.setNextSearchAfter();

        return result;
    }

    /**
     * インデックス配列を取得する.
     * フィールド値が指定の値以上のもののみ
     *
     * @param field        対象フィールド名
     * @param value        フィールド値
     * @param option       検索オプション (続きを読むときには searchAfter を指定)
     * @return             生成された文字列
     */
    public String getAllIndexRaw(String field, String value, SearchOption option) throws IOException
    {
        String body = "{";
        body += "  \"size\": " + option.maxDataSize + ",";
        // Only documents whose field value is greater than or equal to value are matched.
        body += Elasticsearch.createQueryGreaterThanOrEqual(field, value);
        if( StringUtil.isNotEmpty(option.searchAfter) )
        {
            body += "  ,";
            body += Elasticsearch.createSearchAfter(option.searchAfter);
        }
        // When sorting is on, the results are ordered by the same field the range is applied to.
        if( option.sort )
        {
            body += "  ,";
            body += "  \"sort\": { \"" + field + "\": \"asc\" }";
        }

        body += "}";

        return esClient.searchIndex("bookend-contents", "doc", body);
    }

    /**
     * インデックス配列を取得する.
     * フィールド値が指定の値以上のもののみ
     *
     * @param field        対象フィールド名
     * @param value        フィールド値
     * @param option       検索オプション (続きを読むときには searchAfter を指定)
     * @return             生成されたオブジェクト
     */
    public ESBookendContentsSearchResult getAllIndex(String field, String value, SearchOption option) throws IOException
    {
        ESBookendContentsSearchResult result
            = JSON.decode( getAllIndexRaw(field, value, option), ESBookendContentsSearchResult.class );

        // The same step as the other getAllIndex overload, so both results can be paged the same
        // way.
        result.setNextSearchAfter();

        return result;
    }

    /**
     * 全インデックスを取得し、指定されたコールバックに渡す.
     *
     * @param maxDataSize     取得する最大データ数
     * @param sortField       ソート対象フィールド名
     * @param callback        コールバック
     */
    public void getAllIndexByCallbackRaw(int maxDataSize, String sortField, ElasticsearchCallback callback) throws IOException
    {
        String body = "{";
        // maxDataSize is the size sent with each request. Paging and delivery to the callback are
        // left to searchIndexWithCallback.
        body += "  \"size\": " + maxDataSize + ",";
        body += Elasticsearch.createQueryGetAllData();
        body += "  ,";
        body += "  \"sort\": { \"" + sortField + "\": \"asc\" }";

        body += "}";

        esClient.searchIndexWithCallback("bookend-contents", "doc", body, callback);
    }


    /**
     * queryString による検索の結果を返す
     *
     * @param query        クエリー文字列
     * @param fields       検索対象フィールド
     * @param ownerId      所有者
     * @param from         検索結果の From
     * @param size         検索結果数
     * @return             query の結果の JSON
     */
    public String searchWithOwnerIdRaw(String query, String[] fields, int ownerId, int from, int size) throws IOException
    {
        // The owner filter is passed in as the filter text, so only this owner's contents can
        // match the query.
        String filter = Elasticsearch.createFilterQueryForOwnerId(ownerId);
        return searchRaw(query, fields, filter, from, size);
    }

    /**
     * queryString による検索を行う.
     *
     * @param query        クエリー文字列
     * @param fields       検索対象フィールド
     * @param ownerId      所有者
     * @param from         検索結果の From
     * @param size         検索結果数
     * @return             query の結果をバインドしたオブジェクト
     */
    public ESBookendContentsSearchResult searchWithOwnerId(String query, String[] fields, int ownerId, int from, int size) throws IOException
    {
        String filter = Elasticsearch.createFilterQueryForOwnerId(ownerId);
        return search(query, fields, filter, from, size);
    }

    /**
     * queryString による検索の結果を返す
     *
     * @param query        クエリー文字列
     * @param fields       検索対象フィールド
     * @param filter       フィルタ文字列 (null 可)
     * @param from         検索結果の From
     * @param size         検索結果数
     * @return             query の結果の JSON
     */
    private String searchRaw(String query, String[] fields, String filter, int from, int size) throws IOException
    {
        String body = createRequestBodyForSearchContents(query, fields, filter, from, size);
        return esClient.searchIndex("bookend-contents", "doc", body);
    }

    /**
     * queryString による検索を行う.
     *
     * @param query        クエリー文字列
     * @param fields       検索対象フィールド
     * @param filter       フィルタ文字列 (null 可)
     * @param from         検索結果の From
     * @param size         検索結果数
     * @return             query の結果をバインドしたオブジェクト
     */
    private ESBookendContentsSearchResult search(String query, String[] fields, String filter, int from, int size) throws IOException
    {
        return JSON.decode( searchRaw(query, fields, filter, from, size), ESBookendContentsSearchResult.class );
    }
}
