/*
 * Groups the inputs of one embedding run: the content type, one byte payload each for header,
 * footer, center, transparent and invisible data, and a decrypt flag with its DecryptParam. Every
 * field starts null or false, and nothing here requires decryptParam to be set when decrypt is
 * true.
 */
package net.calmera.bookend.socialdrm.pdf;

import java.util.Arrays;

import net.calmera.bookend.socialdrm.SocialDRMContentType;

public class EmbedParam {

	/**
	 * This field is package-private, unlike the others, so classes in this package can read it
	 * directly.
	 */
	SocialDRMContentType contentType = null;
	
	private byte[] dataHeader = null;
	private byte[] dataFooter = null;
	private byte[] dataCenter = null;
	private byte[] dataTransparent = null;
	private byte[] dataInvisible = null;
	
	// 復号するかどうか
	private boolean decrypt = false;

	private DecryptParam decryptParam = null;
	

	@Override
	public String toString() {
		// Includes decryptParam.toString, so the key bytes appear in this output too.
		return "EmbedParam [contentType=" + contentType + ", dataHeader=" + Arrays.toString(dataHeader)
				+ ", dataFooter=" + Arrays.toString(dataFooter) + ", dataCenter=" + Arrays.toString(dataCenter)
				+ ", dataTransparent=" + Arrays.toString(dataTransparent) + ", dataInvisible="
				+ Arrays.toString(dataInvisible) + ", decrypt=" + decrypt + ", decryptParam=" + decryptParam + "]";
	}

	public SocialDRMContentType getContentType() {
		return contentType;
	}

	public void setContentType(SocialDRMContentType contentType) {
		this.contentType = contentType;
	}

	public byte[] getDataHeader() {
		return dataHeader;
	}

	public void setDataHeader(byte[] dataHeader) {
		this.dataHeader = dataHeader;
	}

	public byte[] getDataFooter() {
		return dataFooter;
	}

	public void setDataFooter(byte[] dataFooter) {
		this.dataFooter = dataFooter;
	}

	public byte[] getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(byte[] dataCenter) {
		this.dataCenter = dataCenter;
	}

	public byte[] getDataTransparent() {
		return dataTransparent;
	}

	public void setDataTransparent(byte[] dataTransparent) {
		this.dataTransparent = dataTransparent;
	}

	public byte[] getDataInvisible() {
		return dataInvisible;
	}

	public void setDataInvisible(byte[] dataInvisible) {
		this.dataInvisible = dataInvisible;
	}

	public boolean isDecrypt() {
		return decrypt;
	}

	public void setDecrypt(boolean decrypt) {
		this.decrypt = decrypt;
	}

	public DecryptParam getDecryptParam() {
		return decryptParam;
	}

	public void setDecryptParam(DecryptParam decryptParam) {
		this.decryptParam = decryptParam;
	}

}
