/*
 * Converts text into embedding vectors through the Bedrock runtime, using the
 * amazon.titan-embed-text-v1 model. generateEmbedText splits the text with
 * StringUtil.splitFixedLength at 8000 and sends one invokeModel request per piece. It gathers each
 * returned embedding, in piece order, into a single-entry map under "knn". Every call builds a new
 * client from the constructor's credentials and region and closes it when the call returns.
 */
package net.calmera.bookend.machine_learning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeClient;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelResponse;

public class BedrockClient {

	private static Logger _log = LogManager.getLogger(BedrockClient.class);

	private String accessKey;
	private String secretKey;
	private Region region;
	
	/**
	 * Off by default; when true, each request and response body is logged pretty-printed at info
	 * level.
	 */
	private boolean enableLog = false;

	public BedrockClient(String accessKey, String secretKey, Region region) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.region = region;
	}

	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}

	/**
	 * テキストを意味ベクトルに変換する
	 * 
	 * @param text ベクトル化するテキスト
	 * @return amazon.titan-embed-text-v1で意味ベクトルに変換したテキスト情報
	 */
	public ArrayList<HashMap<String, Object>> generateEmbedText(String text) {
		StaticCredentialsProvider credentialsProvider = StaticCredentialsProvider
				.create(AwsBasicCredentials.create(accessKey, secretKey));

		// Try-with-resources closes the client on return or on an exception, so nothing is kept
		// between calls.
		try (BedrockRuntimeClient client = BedrockRuntimeClient.builder().credentialsProvider(credentialsProvider)
				.region(region).build()) {

		String modelId = "amazon.titan-embed-text-v1";
		
		// テキストを一定の長さごとに分割し、個々のテキストとして扱う
		int maxInputLength = 8000;

		ArrayList<HashMap<String, Object>> rtnList = new ArrayList<>();
		
		ArrayList<String> stringList = StringUtil.splitFixedLength(text, maxInputLength);

		// Pieces are sent one after another; if any request throws, the method exits and the
		// vectors already gathered are not returned.
		for (int loop = 0; loop < stringList.size(); ++loop) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("inputText", stringList.get(loop));
			
			String jsonPayload = JSON.encode(param);

			if (this.enableLog) {
				_log.info("requestParam = " + JSON.encode(param, true));
			}
			
			InvokeModelResponse response = client.invokeModel(request -> request
					.body(SdkBytes.fromUtf8String(jsonPayload)).modelId(modelId));
			Map<String, Object> responseJson = JSON.decode(response.body().asUtf8String());

			if (this.enableLog) {
				_log.info("responseJson = " + JSON.encode(responseJson, true));
			}
			
			// レスポンス情報のembeddingはベクトル値
			List<Double> vector = (List<Double>) responseJson.get("embedding");
			
			HashMap<String, Object> temp = new HashMap<>();
			temp.put("knn", vector);
			
			rtnList.add(temp);
		}

		// The list has one entry per piece, so element i holds the vector for piece i; with no
		// pieces there are no requests and the list is empty.
		return rtnList;
		}
	}

}
