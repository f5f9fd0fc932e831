/*
 * Deletes a social DRM license key together with its stored file. It builds server info from the
 * options, fetches the key's info, deletes the key on the server, and then deletes the S3 object
 * at the key's path.
 */
package net.calmera.bookend.socialdrm;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.S3Util;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.GetSocialKeyInfoResponse;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocialDRMDelete {
	private static Logger _log = LogManager.getLogger(SocialDRMDelete.class);

	/**
	 * The key info must be fetched before the key is deleted, because its content type is needed
	 * afterwards for the S3 MIME type. An exception from any call stops the remaining steps.
	 */
	public static void process(EncryptorOption encryptoroption) throws Exception {
		ServerInfo servinfo = EncryptorUtil.createServerInfoFromEncryptorOption(encryptoroption);
		String socialKey = encryptoroption.getSocialDRMEmbedOption().getSocialKey();
		//コンテンツ種別を得るためにライセンス鍵の情報を取得する。
		GetSocialKeyInfoResponse socialKeyInfo = BookendHttpClient.getSocialKeyInfo(servinfo, socialKey);

		//ライセンス鍵の削除
		BookendHttpClient.deleteSocialKey(servinfo, socialKey);

		//S3上のファイルを削除
		String mimeType = EncryptorUtil.getFileMimeType(SocialDRMUtil.socialDRMContentTypeToContentFileType(socialKeyInfo.getContentType()));
		// The MIME type comes from converting the key's content type to a file type through
		// SocialDRMUtil, then mapping that through EncryptorUtil.
		S3Util.delete(servinfo, SocialDRMUtil.getS3path(socialKey), mimeType, GetAwsInfoType.SOCIAL_DRM);
	}

}
