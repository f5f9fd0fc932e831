package net.calmera.bookend.search.elasticsearch;

/**
 * <p>ElasticsearchCallback interface.</p>
 *
 */
public interface ElasticsearchCallback {
	/**
	 * レスポンスが返ってきたタイミングで呼ばれる
	 *
	 * @param response Elasticsearchからの生データ
	 * @param index ページング処理中の0始まりのインデックス
	 * @param total 検索結果の全件数
	 */
	public void responseReceived(String response, int index, int total);
	/**
	 * 全レスポンスが返ってきた後の後始末を行う
	 */
	public void responseFinished();
}
