/*
 * Holds the PDF name keys for the BEEMB entries; the KEY forms add the leading slash that PDF
 * names use.
 */
package net.calmera.bookend.socialdrm.pdf;

public class Const {
	// Social DRM関連の定数
	public static final String STR_BEEMB = "BEEMB";
	public static final String STR_BEEMB_TYPE = "BEEMBType";
	public static final String KEY_BEEMB = "/" + STR_BEEMB;
	public static final String KEY_BEEMB_TYPE = "/" + STR_BEEMB_TYPE;
}
