/*
 * Encrypts one media file end to end: it validates the options, asks the server for a media key,
 * writes the encrypted output, then reports the output's size and CRC32 to the server. The key has
 * to exist before VideoAudioFileEncoder runs, because its key ID becomes the contents ID and is
 * written into the header. If anything fails after a key was issued, the contents are cancelled on
 * the server and the output is deleted before the exception is rethrown.
 */
package net.calmera.bookend.videoaudio;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoAudioEncoder {
	private static Logger _log = LogManager.getLogger(VideoAudioEncoder.class);
	
	private boolean _debug = false;

	public VideoAudioEncoder() {
	}

	public ContentsInfo encrypt(EncryptorOption option) throws Exception {
		File input = option.getInput();
		File output = option.getOutput();
		File mediaDataFile = option.getMediaDataFile();

		_log.info("input = \"" + input + "\"");
		_log.info("output = \"" + output + "\"");

		_log.info("media data = \"" + mediaDataFile + "\"");

		if (output.exists())
			output.delete();

		EncryptType encType = EncryptType.typeFromValue(option.getEncType());
		_log.info("encryptType = " + encType);
		// Only AES_128_CTR and BIT_INVERT pass here; NO_ENCRYPT is rejected even though the file
		// encoder has a plain-copy branch for it.
		if (encType != EncryptType.AES_128_CTR &&
				encType != EncryptType.BIT_INVERT)
			throw new java.lang.IllegalArgumentException("invalid encrypte type: " + encType);

		DistributionType distType = DistributionType.typeFromValue(option.getDistType());
		_log.info("distType = " + distType);

		_debug = option.getDebug();
		if(_debug)
			_log.info("### debug option enabled ###");

		// Stays null until the server issues a key, so the catch block cancels only contents the
		// server knows about.
		MediaKey mediaKey = null;
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

		try {

			ContentsInfo cInfo = createContentsInfo(input, option);
			
			mediaKey = BookendHttpClient.generateKey(
					serverInfo, cInfo, option.getKey(), option.getKeyID(), option.getPricePlan(), option.getOwnerID()
					);
			cInfo.set_contentsID(mediaKey.getKeyID());

			// only price plan 1 keeps the product flag
			if(option.getProduct()){
				if(mediaKey.getPricePlan() != 1)
					option.setProduct(false);
			}

			VideoAudioFileEncoder.encrypt(
					cInfo.get_fileType(), input, output, mediaDataFile, mediaKey, encType, distType);
			
			// Size and CRC32 are measured on the finished output, so they must come after
			// encryption; for PROGRESSIVE that output is the header-only file.
			cInfo.set_fileSize(output.length());
			cInfo.set_crc32(EncryptorUtil.getCRC32(output));

			BookendHttpClient.setContentsInfo(serverInfo, mediaKey.getKeyID(), cInfo,
					option.getViewerType());
			
			return cInfo;
		} catch(Exception e) {
			if(mediaKey != null) {
				try{
					BookendHttpClient.cancelContents(serverInfo, mediaKey.getKeyID());
				} catch (Exception e1){
   					_log.error(Utility.getStackTraceString(e1));
				}
			}
			output.delete();
			throw e;
		}
	}

	/**
	 * Accepts only option file type 103 and throws IllegalArgumentException for any other value.
	 */
	private ContentsInfo createContentsInfo(File input, EncryptorOption option)
		throws IllegalArgumentException, IOException {
		ContentsInfo cInfo = new ContentsInfo();
		int fileType = option.getFileType();

		switch (fileType) {
			case 103:
				// encrypted file type 31 is written with the KRMP4 header
				cInfo.set_fileType(31);
				cInfo.set_title(option.getTitle());
				cInfo.set_author(option.getAuthor());
				cInfo.set_keywords(option.getKeywords());
				cInfo.set_distributorName(option.getDistributorName());
				cInfo.set_distributorURL(option.getDistributorURL());
				cInfo.set_product(option.getProduct());
				cInfo.set_originalFileName(option.getInput().getName());
				cInfo.set_filePath(option.getOutput().getAbsolutePath());

				return cInfo;
			default:
				throw new java.lang.IllegalArgumentException("invalid file type: " + fileType);
		}
	}
}
