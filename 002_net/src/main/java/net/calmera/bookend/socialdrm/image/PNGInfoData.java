/*
 * Holds the strings that ImageInfoProcessor.processPNGFile recovers from a PNG: from XMP, pixel
 * steganography and the bytes after the image data. Any field may be null, meaning that channel
 * was absent or could not be decoded.
 */
package net.calmera.bookend.socialdrm.image;

public class PNGInfoData {
	private String xmpData;
	private String steganographyData;
	private String endOfFileData;
	
	
	@Override
	public String toString() {
		return "PNGInfoData [xmpData=" + xmpData + ", steganographyData=" + steganographyData + ", endOfFileData="
				+ endOfFileData + "]";
	}
	
	public String getXmpData() {
		return xmpData;
	}
	public void setXmpData(String xmpData) {
		this.xmpData = xmpData;
	}
	public String getSteganographyData() {
		return steganographyData;
	}
	public void setSteganographyData(String steganographyData) {
		this.steganographyData = steganographyData;
	}
	public String getEndOfFileData() {
		return endOfFileData;
	}
	public void setEndOfFileData(String endOfFileData) {
		this.endOfFileData = endOfFileData;
	}
}
