/*
 * Builds one search document per content from indexing callbacks and writes it either through an
 * OpenSearch proxy or directly with a contents-v2 client. The callbacks are expected in order:
 * init creates the document, getTocData and getPageTextData fill it, and completed or error
 * finishes it. In direct mode, completed first stores the document, optionally adds per-page text
 * embeddings, then closes the client. On failure, error removes any document already sent.
 */
package net.calmera.bookend.search.elasticsearch;

import java.io.IOException;
import java.util.ArrayList;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.machine_learning.BedrockClient;
import net.calmera.bookend.search.IndexCallback;
import net.calmera.bookend.search.IndexContentInfo;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2IndexData;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.server.OpensearchProxyHttpClient;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.regions.Region;

public class ElasticsearchIndexer implements IndexCallback {
	private static Logger _log = LogManager.getLogger(ElasticsearchIndexer.class);

	ServerInfo serverInfo;
	EncryptorOption option;
	ESBookendContentsV2Client esClient;
	ESBookendContentsV2IndexData indexData;
	BedrockClient bedrockClient;

	/**
	 * In proxy mode no client is built here, so esClient and bedrockClient stay null; every later
	 * use of them sits behind the same proxy option check.
	 */
	public ElasticsearchIndexer(ServerInfo serverInfo, EncryptorOption option) throws IOException, ServerResponseException {
		this.serverInfo = serverInfo;
		this.option = option;

		if (!option.getUseOpenSearchProxy()) {
			ElasticsearchInfo esInfo;
			// A URL given in the options takes precedence, with the region fixed to
			// ap-northeast-1; otherwise the connection details are fetched from the server.
			if (StringUtil.isNotEmpty(option.getEsUrl())) {
				esInfo = new ElasticsearchInfo();
				esInfo.setUrl(option.getEsUrl());
				esInfo.setAccessKey(option.getEsAccessKey());
				esInfo.setSecretKey(option.getEsSecretKey());
				esInfo.setRegion("ap-northeast-1");
			} else {
				esInfo = BookendHttpClient.getElasticSearchInfo(serverInfo);
			}
			this.esClient = new ESBookendContentsV2Client(esInfo);
			if (StringUtil.isNotEmpty(option.getEsIndexName())) {
				this.esClient.setIndexName(option.getEsIndexName());
			}
			// The embedding client reuses the access and secret key of the search connection, and
			// is created only when embeddings are requested, matching the check in completed.
			if (option.getCreateTextEmbed()) {
				this.bedrockClient = new BedrockClient(esInfo.getAccessKey(), esInfo.getSecretKey(), Region.AP_NORTHEAST_1);
			}
		}
	}

	@Override
	public void init(IndexContentInfo info) throws Throwable {
		// created and updated share one timestamp, taken once, so a freshly indexed document shows
		// them equal.
		String now = ElasticsearchClient.getCurrentUTCDateString();
		this.indexData = new ESBookendContentsV2IndexData();
		this.indexData.content_id = info.getContentId();
		this.indexData.owner_id = info.getOwnerId();
		this.indexData.identifier = info.getIdentifier();
		this.indexData.title = info.getTitle();
		this.indexData.title_kana = info.getTitle_kana();
		this.indexData.author = info.getAuthor();
		this.indexData.author_kana = info.getAuthor_kana();
		this.indexData.publisher = info.getPublisher();
		this.indexData.keywords = info.getKeywords();
		this.indexData.description = info.getDescription();
		this.indexData.language = info.getLanguage();
		this.indexData.total_page = info.getTotalPage();
		this.indexData.file_type = info.getFileType();
		this.indexData.file_size = info.getFileSize();
		this.indexData.param1 = info.getParam1();
		this.indexData.param2 = info.getParam2();
		this.indexData.param3 = info.getParam3();
		this.indexData.param4 = info.getParam4();
		this.indexData.param5 = info.getParam5();
		this.indexData.created = now;
		this.indexData.updated = now;
	}
	@Override
	public void getTocData(String toc) throws Throwable {
		this.indexData.toc = toc;
	}
	@Override
	public void getPageTextData(int page, String text) throws Throwable {
		// The list is created on the first page; pages are kept in call order, so later steps
		// address a page by its list position, not by its page number.
		if (this.indexData.pages == null) {
			this.indexData.pages = new ArrayList<ESBookendContentsV2IndexData.Page>();
		}
		this.indexData.pages.add(this.indexData.new Page(page, text));
	}
	@Override
	public void completed() throws Throwable {
		_log.info("create index data: " + this.indexData.content_id);
		if (option.getUseOpenSearchProxy()) {
			OpensearchProxyHttpClient.addOrUpdateIndexData(serverInfo, this.indexData);
		} else {
			this.esClient.addOrUpdateIndexData(this.indexData);
		}

		// Embeddings are written only after the document exists, one update per page; i is the
		// list position, so the third page added updates index 2.
		if (!option.getUseOpenSearchProxy() && option.getCreateTextEmbed() && this.indexData.pages != null) {
			for (int i=0;i<this.indexData.pages.size();i++) {
				_log.info("create embed data for page " + (i+1) + "/" + this.indexData.pages.size());
				ArrayList<java.util.HashMap<String, Object>> vector = this.bedrockClient.generateEmbedText(this.indexData.pages.get(i).text);
				this.esClient.updatePagesTextEmbed(this.indexData.content_id, i, vector, false);
			}
		}

		if (!option.getUseOpenSearchProxy()) {
			this.esClient.close();
		}
	}
	@Override
	public void error() {
		// エラーの場合

		try {
			// indexData is set only in init, so null here means nothing was sent and there is
			// nothing to delete.
			if (this.indexData == null) {
				// init前なら何もしない
				return;
			}

			if (option.getUseOpenSearchProxy()) {
				OpensearchProxyHttpClient.deleteIndexData(serverInfo, indexData.content_id);
			} else {
				// Passing true lets a missing document be ignored instead of raising.
				this.esClient.deleteIndexData(this.indexData.content_id, true);
				this.esClient.close();
			}
		} catch(Throwable e) {
			// Any failure during cleanup is logged and swallowed, so error() itself never throws.
			_log.error("ignored exception occurred on error()", e);
		}
	}
}
