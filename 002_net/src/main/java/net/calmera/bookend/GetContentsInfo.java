/*
 * Gathers a content file's type, contents ID, metadata, size and CRC32 into a ContentsInfo, logs
 * each value and, when JSON output is chosen, prints it to standard output. get computes the ID
 * with ContentsID, fetches the metadata map through EncryptorUtil.getContentsInfo, logs and
 * outputs it, then copies the non-empty entries into the result.
 */
package net.calmera.bookend;

import java.util.HashMap;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetContentsInfo {

	private static Logger _log = LogManager.getLogger(GetContentsInfo.class);

	/**
	 * Set from the option on each call to get; it only adds a log line.
	 */
	private boolean _debug = false;

	public ContentsInfo get(EncryptorOption option) throws Exception {
		
		_log.info("input = \"" + option.getInput() + "\"");
		
		_debug = option.getDebug();
		if(_debug == true){
			_log.info("### debug option enabled ###");
		}
		
		String fileTypeString = ContentsFileType.toFileExtString(option.getFileType());
		String contentsID = ContentsID.getContentsID(option.getFileType(), option.getInput());

		HashMap<String, String> infoMap = new HashMap<String, String>();
		// For an unsupported type infoMap stays empty, so the result still has type, ID, size and
		// CRC but no title or author; other exceptions reach the caller.
		try {
			infoMap = EncryptorUtil.getContentsInfo(option.getFileType(), option.getInput());
		}
		catch(IllegalArgumentException e) {
			// unsupported file type: continue without detailed info
		}

		_log.info("-----------------------------------------------");
		_log.info("FileType: " + fileTypeString);
		_log.info("ContentsID: " + contentsID);
		// Only non-empty values are logged; keys such as DataID or IV from KR Office files appear
		// here but are not copied into ContentsInfo.
		for (String key : infoMap.keySet()) {
			String value = infoMap.get(key);
			if (!StringUtil.isEmpty(value)) {
				_log.info(key + ": " + value);
			}
		}
		_log.info("-----------------------------------------------");
		
		// Output comes before the file size and CRC32 are computed, so they never appear in the
		// JSON.
		output(option.getOutputType(), fileTypeString, contentsID, infoMap);
		
		ContentsInfo contentsInfo = new ContentsInfo();
		contentsInfo.set_fileType(option.getFileType());
		contentsInfo.set_contentsID(contentsID);
		// An empty or missing value leaves the ContentsInfo field at its default instead of
		// storing "".
		if (!StringUtil.isEmpty(infoMap.get(EncryptorUtil.TITLE)))
			contentsInfo.set_title(infoMap.get(EncryptorUtil.TITLE));
		if (!StringUtil.isEmpty(infoMap.get(EncryptorUtil.AUTHOR)))
			contentsInfo.set_author(infoMap.get(EncryptorUtil.AUTHOR));
		if (!StringUtil.isEmpty(infoMap.get(EncryptorUtil.KEYWORDS)))
			contentsInfo.set_keywords(infoMap.get(EncryptorUtil.KEYWORDS));
		if (!StringUtil.isEmpty(infoMap.get(EncryptorUtil.DISTRIBUTOR_NAME)))
			contentsInfo.set_distributorName(infoMap.get(EncryptorUtil.DISTRIBUTOR_NAME));
		if (!StringUtil.isEmpty(infoMap.get(EncryptorUtil.DISTRIBUTOR_URL)))
			contentsInfo.set_distributorURL(infoMap.get(EncryptorUtil.DISTRIBUTOR_URL));
		contentsInfo.set_fileSize(option.getInput().length());
		// Reads the whole file a second time to compute the checksum.
		contentsInfo.set_crc32(EncryptorUtil.getCRC32(option.getInput()));

		return contentsInfo;
	}

	/**
	 * Only OUTPUT_TYPE_JSON produces output; every other type prints nothing.
	 */
	private void output(int outputType, String fileTypeString, String contentsID, HashMap<String, String> infoMap) {

		String text = "";

		switch (outputType) {
		case EncryptorOption.OUTPUT_TYPE_JSON:
			// JSON output
			text += "{";
			// file_type and contents_id are always written unescaped, while the other fields
			// appear only when non-empty and have their double quotes escaped, so the title Say
			// "Hi" is written as "title":"Say \"Hi\"". The text is printed with no trailing
			// newline.
			text += "\"file_type\":\"" + fileTypeString + "\"";
			text += ", \"contents_id\":\"" + contentsID + "\"";

			if(!StringUtil.isEmpty(infoMap.get(EncryptorUtil.TITLE)))
				text += ", \"title\":\"" + EncryptorUtil.escapeJsonString(infoMap.get(EncryptorUtil.TITLE)) + "\"";
			if(!StringUtil.isEmpty(infoMap.get(EncryptorUtil.AUTHOR)))
				text += ", \"author\":\"" + EncryptorUtil.escapeJsonString(infoMap.get(EncryptorUtil.AUTHOR)) + "\"";
			if(!StringUtil.isEmpty(infoMap.get(EncryptorUtil.KEYWORDS)))
				text += ", \"keywords\":\"" + EncryptorUtil.escapeJsonString(infoMap.get(EncryptorUtil.KEYWORDS)) + "\"";
			if(!StringUtil.isEmpty(infoMap.get(EncryptorUtil.DISTRIBUTOR_NAME)))
				text += ", \"distributor_name\":\"" + EncryptorUtil.escapeJsonString(infoMap.get(EncryptorUtil.DISTRIBUTOR_NAME)) + "\"";
			if(!StringUtil.isEmpty(infoMap.get(EncryptorUtil.DISTRIBUTOR_URL)))
				text += ", \"distributor_url\":\"" + EncryptorUtil.escapeJsonString(infoMap.get(EncryptorUtil.DISTRIBUTOR_URL)) + "\"";

			text += "}";
			System.out.print(text);
			break;
		default:
			break;
		}
	}
}
