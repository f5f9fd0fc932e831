/*
 * Holds the three strings that ImageInfoProcessor.processJPEGFile recovers from a JPEG: from XMP,
 * the Exif user comment and the file tail. A field is null when that channel held nothing
 * readable.
 */
package net.calmera.bookend.socialdrm.image;

public class JPEGInfoData {
	private String xmpData;
	private String exifData;
	private String endOfFileData;
	
	@Override
	public String toString() {
		return "JPEGInfoData [xmpData=" + xmpData + ", exifData=" + exifData + ", endOfFileData=" + endOfFileData + "]";
	}

	public String getXmpData() {
		return xmpData;
	}

	public void setXmpData(String xmpData) {
		this.xmpData = xmpData;
	}

	public String getExifData() {
		return exifData;
	}

	public void setExifData(String exifData) {
		this.exifData = exifData;
	}

	public String getEndOfFileData() {
		return endOfFileData;
	}

	public void setEndOfFileData(String endOfFileData) {
		this.endOfFileData = endOfFileData;
	}
}
