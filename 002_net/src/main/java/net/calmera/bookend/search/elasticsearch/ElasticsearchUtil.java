/*
 * Runs batch maintenance over contents-v2 indexes: regenerating page text embeddings for one
 * owner's documents, and copying every document from one index to another while filling in missing
 * embeddings. Both walk the source with search_after paging ordered by created descending, and
 * stop when a request returns no hits.
 */
package net.calmera.bookend.search.elasticsearch;

import java.util.ArrayList;
import java.util.HashMap;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.machine_learning.BedrockClient;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2IndexData;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2SearchResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ElasticsearchUtil {
	private static Logger _log = LogManager.getLogger(ElasticsearchUtil.class);

	/**
	 * Fetches one document per request, filtered by owner_id, and rewrites the embedding of every
	 * page of each match, including pages that already have one.
	 */
	public static void updateEmbedData(ESBookendContentsV2Client client, BedrockClient bedrockClient, int ownerId) throws Exception {
		int size = 1;
		int i = 0;
		Long searchAfter = null;

		while(true) {
			String searchParam = "{"
					+ "  \"from\": 0,"
					+ "	\"size\": " + size + ","
					+ "	\"query\": { "
					+ "    \"bool\": { "
					+ "      \"filter\": [ "
					+ "        { "
					+ "          \"term\": { "
					+ "           \"owner_id\": " + ownerId + " "
					+ "         } "
					+ "       } "
					+ "     ] "
					+ "   }"
					+ "  },"
					+ "	\"sort\": {"
					+ "		\"created\": \"desc\""
					+ "	}"
					+ (searchAfter != null ? ", \"search_after\": [" + searchAfter + "]" : "")
					+ "}";
			// search_after is added only from the second request on, once a sort value has been
			// read from a previous batch.
			ESBookendContentsV2SearchResult result = client.search(searchParam);

			if (result.hits.hits.size() == 0) {
				break;
			}

			for(int j=0;j<result.hits.hits.size();j++) {
				ESBookendContentsV2IndexData indexData = result.hits.hits.get(j)._source;
				// The progress number is size*i+j+1; with size 1 on the fifth round (i=4, j=0) it
				// logs 5.
				_log.info("index data (" + (size*i + j + 1) + "/" + result.hits.total + ") contents_id=" + indexData.content_id);
				for (int k=0;indexData.pages != null && k<indexData.pages.size();k++) {
					ESBookendContentsV2IndexData.Page page = indexData.pages.get(k);
					_log.info("> generate vector data for page " + (k+1) + "/" + indexData.pages.size());
					ArrayList<HashMap<String, Object>> vector = bedrockClient.generateEmbedText(page.text);
					client.updatePagesTextEmbed(indexData.content_id, k, vector, false);
				}
			}

			// The first sort value of the last hit, read as a long, becomes the next search_after,
			// so the next request starts just after that document's created value.
			if (result.hits.hits.get(result.hits.hits.size()-1).sort != null) {
				searchAfter = ((Number)result.hits.hits.get(result.hits.hits.size()-1).sort.get(0)).longValue();
			}

			i++;
		}
	}

	/**
	 * Copies in batches of ten; documents already in the target are not overwritten, but each is
	 * reread from the target so its embeddings can still be filled.
	 */
	public static void copyIndex(ESBookendContentsV2Client client, ESBookendContentsV2Client targetClient, BedrockClient bedrockClient) throws Exception {
		int size = 10;
		int i = 0;
		Long searchAfter = null;

		while(true) {
			_log.info("i = " + i + ", searchAfter=" + searchAfter);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("size", size);
			param.put("query", JSON.decode("{\"match_all\": {}}"));
			param.put("sort", JSON.decode("{\"created\": \"desc\"}"));
			if (searchAfter != null) param.put("search_after", JSON.decode("[" + searchAfter + "]"));
			ESBookendContentsV2SearchResult result = client.search(JSON.encode(param));

			if (result.hits.hits.size() == 0) {
				break;
			}

			for(int j=0;j<result.hits.hits.size();j++) {
				ESBookendContentsV2IndexData indexData = result.hits.hits.get(j)._source;
				// With size 10, the fifth hit of the third batch (i=2, j=4) logs 25.
				_log.info("index data (" + (size*i + j + 1) + "/" + result.hits.total + ") contents_id=" + indexData.content_id);

				if (!targetClient.isExistIndex(indexData.content_id)) {
					_log.info("> copy index data");
					targetClient.addOrUpdateIndexData(indexData);
				}

				// Reading back from the target makes the text_embed check reflect what the target
				// actually holds, including documents copied on an earlier run.
				ESBookendContentsV2IndexData indexData2 = targetClient.getIndexData(indexData.content_id, false)._source;
				if (indexData2.pages == null) {
					continue;
				}
				// Without a Bedrock client this only copies; with one, only pages whose text_embed
				// is null get a new vector, so a rerun skips finished pages.
				if (bedrockClient != null) {
					for (int k=0;k<indexData2.pages.size();k++) {
						ESBookendContentsV2IndexData.Page page = indexData2.pages.get(k);
						if (page.text_embed == null) {
							_log.info("> generate vector data for page " + (k+1) + "/" + indexData2.pages.size());
							ArrayList<HashMap<String, Object>> vector = bedrockClient.generateEmbedText(page.text);
							targetClient.updatePagesTextEmbed(indexData2.content_id, k, vector, false);
						}
					}
				}
			}

			if (result.hits.hits.get(result.hits.hits.size()-1).sort != null) {
				searchAfter = ((Number)result.hits.hits.get(result.hits.hits.size()-1).sort.get(0)).longValue();
			}

			i++;
		}
	}

}
