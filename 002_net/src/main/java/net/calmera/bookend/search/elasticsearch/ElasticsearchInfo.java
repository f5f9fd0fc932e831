package net.calmera.bookend.search.elasticsearch;

/** Elasticsearch への接続情報 */
public class ElasticsearchInfo {
	private String url;
	private String region;
	private String accessKey;
	private String secretKey;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getAccessKey() { return accessKey; }
	public void setAccessKey(String accessKey) { this.accessKey = accessKey; }
	public String getSecretKey() { return secretKey; }
	public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
}
