/*
 * Holds the parsed SocialDRM embed settings that SocialDRMEmbed reads. The content and
 * download-key parameters are kept as LinkedHashMaps decoded from JSON strings. The getters return
 * these live maps, so changes made by SocialDRMEmbed.getDownloadKeyParam stay on this object.
 */
package net.calmera.bookend.socialdrm;

import java.util.LinkedHashMap;

import net.arnx.jsonic.JSON;

public class SocialDRMEmbedOption
{
	private String socialKey;
	private SocialDRMContentType contentType;
	private String downloadKey;
	private LinkedHashMap<String, Object> contentParam;
	private LinkedHashMap<String, Object> downloadKeyParam;
	private String visibleData1;
	private String visibleData2;
	private String visibleData3;
	private String invisibleData1;
	private String invisibleData2;
	
	@Override
	public String toString() {
		// Every field, including the download key, is printed, and SocialDRMEmbed.process logs
		// this string at info level.
		return "SocialDRMEmbedOption [socialKey=" + socialKey
				+ ", contentType=" + contentType + ", downloadKey="
				+ downloadKey + ", contentParam=" + contentParam
				+ ", downloadKeyParam=" + downloadKeyParam + ", visibleData1="
				+ visibleData1 + ", visibleData2=" + visibleData2
				+ ", visibleData3=" + visibleData3 + ", invisibleData1="
				+ invisibleData1 + ", invisibleData2=" + invisibleData2 + "]";
	}

	public String getSocialKey() {
		return socialKey;
	}
	public void setSocialKey(String socialKey) {
		this.socialKey = socialKey;
	}
	public SocialDRMContentType getContentType() {
		return contentType;
	}
	public void setContentType(SocialDRMContentType contentType) {
		this.contentType = contentType;
	}
	public String getDownloadKey() {
		return downloadKey;
	}
	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}
	public LinkedHashMap<String, Object> getContentParam() {
		return contentParam;
	}
	/**
	 * JSONIC decodes the JSON, and the cast assumes the top level is an object, as getContentParam
	 * expects.
	 */
	public void setContentParamFromJSON(String contentParamJSON) {
		this.contentParam = (LinkedHashMap<String, Object>) JSON.decode(contentParamJSON);
	}
	public LinkedHashMap<String, Object> getDownloadKeyParam() {
		return downloadKeyParam;
	}
	/**
	 * The decoded map holds the vd1, vd2, vd3, ivd1 and ivd2 keys that processForCommandLine
	 * builds from the visible and invisible data fields.
	 */
	public void setDownloadKeyParamFromJSON(String downloadKeyParamJSON) {
		this.downloadKeyParam = (LinkedHashMap<String, Object>) JSON.decode(downloadKeyParamJSON);
	}
	public String getVisibleData1() {
		return visibleData1;
	}
	public void setVisibleData1(String visibleData1) {
		this.visibleData1 = visibleData1;
	}
	public String getVisibleData2() {
		return visibleData2;
	}
	public void setVisibleData2(String visibleData2) {
		this.visibleData2 = visibleData2;
	}
	public String getVisibleData3() {
		return visibleData3;
	}
	public void setVisibleData3(String visibleData3) {
		this.visibleData3 = visibleData3;
	}
	public String getInvisibleData1() {
		return invisibleData1;
	}
	public void setInvisibleData1(String invisibleData1) {
		this.invisibleData1 = invisibleData1;
	}
	public String getInvisibleData2() {
		return invisibleData2;
	}
	public void setInvisibleData2(String invisibleData2) {
		this.invisibleData2 = invisibleData2;
	}
}
