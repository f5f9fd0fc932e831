/*
 * Lists content kinds with fixed integer codes and maps each kind to a file extension.
 * typeFromValue turns a code back into a constant and throws IllegalArgumentException for any code
 * outside 0 to 6. getExtension returns null for OTHER.
 */
package net.calmera.bookend.socialdrm;

/** コンテンツ種別。 */
public enum SocialDRMContentType {
	/** その他 */
	OTHER(0),
	/** ZIP */
	ZIP(1),
	/** MP3 */
	MP3(2),
	/** PDF */
	PDF(3),
	/** EPUB */
	EPUB(4),
	/** JPEG */
	JPEG(5),
	/** PNG */
	PNG(6);


	private final int value;

	private SocialDRMContentType(int value) {
		this.value = value;
	}

	/** 値。 */
	public int getValue() {
		return this.value;
	}

	/** 拡張子を取得。 */
	public String getExtension() {
		switch(this) {
			case ZIP:
				return "zip";
			case MP3:
				return "mp3";
			case PDF:
				return "pdf";
			case EPUB:
				return "epub";
			case JPEG:
				return "jpg";
			case PNG:
				return "png";

			case OTHER:
			default:
				return null;
		}
	}

	/**
	 * @param type typeからenum値に変換。
	 * @return
	 */
	public static SocialDRMContentType typeFromValue(int type) {
		// This switch mirrors the constructor codes, so a new constant needs a case here as well
		// as in getExtension.
		switch(type) {
			case 0:
				return OTHER;
			case 1:
				return ZIP;
			case 2:
				return MP3;
			case 3:
				return PDF;
			case 4:
				return EPUB;
			case 5:
				return JPEG;
			case 6:
				return PNG;
			default:
				throw new IllegalArgumentException("unknown value: " + type);
		}
	}
}
