package net.calmera.bookend.search.elasticsearch;

import java.util.List;

import net.telvirio.util.StringUtil;

/**
 * <p>Elasticsearchのクエリ文字列を生成する</p>
 *
 */
public class Elasticsearch {
	/**
	 * search queryに使用するtype
	 *
	 */
	public static enum QueryType {
		/** match_phrase */
		MatchPhrase,
		/** query_string */
		QueryString,
	};

	/** インデックス指定文字列 bookend-contents */
	public final static String INDEX_NAME_BOOKEND_CONTENTS = "bookend-contents";
	/** インデックス指定文字列 bookend-content-pages */
	public final static String INDEX_NAME_BOOKEND_CONTENT_PAGES = "bookend-content-pages";
	/** インデックス指定文字列 bookend-contents-v2 */
	public final static String INDEX_NAME_BOOKEND_CONTENTS_V2 = "bookend-contents-v2";
	/** タイプ指定文字列 ES v6以前向け */
	public final static String INDEX_TYPE = "doc";

	/**
	 * owner_idで抽出するためのfilter queryを生成する
	 *
	 * @param ownerId 所有者ID
	 * @return filter query
	 */
	public static String createFilterQueryForOwnerId(int ownerId) {
		String query = "";
		query += "\"filter\": {";
		query += "  \"term\": {";
		query += "    \"owner_id\": " + ownerId;
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * content_idで抽出するためのfilter queryを生成する
	 *
	 * @param contentId コンテンツID
	 * @return filter query
	 */
	public static String createFilterQueryForContentId(String contentId) {
		String query = "";
		query += "\"filter\": {";
		query += "  \"term\": {";
		query += "    \"content_id\": \"" + contentId + "\"";
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * contentIdsで抽出するためのfilter queryを生成する
	 *
	 * @param contentIds content_idのリスト
	 * @return filter query
	 */
	public static String createFilterQueryForContentIds(List<String> contentIds) {
		String query = "";
		query += "\"filter\": {";
		query += "  \"terms\": {";
		query += "    \"content_id\": [";
		for(int i=0;i<contentIds.size();i++){
			if (i != 0) query += ",";
			query += "  \"" + contentIds.get(i) + "\"";
		}
		query += "    ]";
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * aggregation queryを生成する
	 *
	 * @param aggregationName aggregation 名
	 * @param field           集計対象フィールド
	 * @param size            集計最大件数
	 * @return query
	 */
	public static String createAggregation(String aggregationName, String field, int size) {
		String query = "";
		query += "\"aggs\": {";
		query += "  \"" + aggregationName + "\": {";
		query += "    \"terms\": {";
		query += "      \"field\": \"" + field + "\",";
		query += "      \"size\": " + size;
		query += "    }";
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * aggregationによる一覧取得queryを生成する
	 *
	 * 通常の検索ではなく集計のみ行う
	 *
	 * @param type              検索タイプ
	 * @param queryText         検索文字列
	 * @param size              取得件数
	 * @param additionalFilter  filterを追加する場合に使用する。空文字列の場合は追加しない
	 * @param aggregationName   aggregation 名
	 * @param aggregationField  集計対象フィールド
	 * @return query
	 */
	public static String createRequestBodyForAggregationSearchContentPages(QueryType type, String queryText, int size, String additionalFilter, String aggregationName, String aggregationField) {
		String query = "{";
		query += "  \"size\": 0";
		query += "  ,";
		query += createAggregation(aggregationName, aggregationField, size);
		query += "  ,";
		query += "  \"query\": {";
		query += "    \"bool\": {";
		query += "      \"must\": {";
		query += createQueryBoolMust(type, queryText, "text");
		query += "      }";
		if (!StringUtil.isEmpty(additionalFilter)) {
			query += "  ," + additionalFilter;
		}
		query += "    }";
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * 全データ取得のためのqueryを生成する
	 *
	 * @return query
	 */
	public static String createQueryGetAllData() {
		String query = "";
		query += "  \"query\": {";
		query += "    \"match_all\": {}";
		query += "  }";
		return query;
	}

	/**
	 * 指定フィールドの値が指定値以上のデータを抽出するためのqueryを生成する
	 *
	 * @param fieldName 比較対象フィールド
	 * @param value     比較する値
	 * @return query
	 */
	public static String createQueryGreaterThanOrEqual(String fieldName, String value) {
		String query = "";
		query += "\"query\": {";
		query += "  \"range\": {";
		query += "    \"" + fieldName + "\": {";
		query += "      \"gte\": \"" + value + "\"";
		query += "    }";
		query += "  }";
		query += "}";
		return query;
	}

	/**
	 * ページング用のクエリを生成する
	 *
	 * @param searchAfterValue search_afterに設定する値（JSON配列の文字列）
	 * @return query
	 */
	public static String createSearchAfter(String searchAfterValue) {
		return "\"search_after\": " + searchAfterValue;
	}

	/**
	 * boolクエリのモードをmustとした場合のqueryを生成する
	 *
	 * @param type           検索タイプ
	 * @param queryText      検索文字列
	 * @param defaultFieldName デフォルトのフィールド
	 * @return query
	 */
	public static String createQueryBoolMust(QueryType type, String queryText, String defaultFieldName) {
		String query = "";
		switch(type) {
		case MatchPhrase:
			query += "\"match_phrase\": {";
			query += "  \"" + defaultFieldName + "\": \"" + StringUtil.escapeJson(queryText) + "\"";
			query += "}";
			break;
		case QueryString:
			query += "\"query_string\": {";
			query += "  \"default_field\": \"" + defaultFieldName + "\",";
			query += "  \"query\": \"" + StringUtil.escapeJson(queryText) + "\"";
			query += "}";
			break;
		default:
			throw new IllegalArgumentException("unknown query type: " + type);
		}
		return query;
	}
}
