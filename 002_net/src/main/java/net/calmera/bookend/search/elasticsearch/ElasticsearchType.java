package net.calmera.bookend.search.elasticsearch;

/**
 * Elasticsearchサービスの種類タイプを扱う
 *
 */
public enum ElasticsearchType {
	/** AWSマネージドElastic Search */
	ElasticSearch,
	/** AWSマネージドOpenSearch */
	OpenSearch
}
