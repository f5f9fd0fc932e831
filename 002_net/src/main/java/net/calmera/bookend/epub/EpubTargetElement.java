package net.calmera.bookend.epub;

/**
 * ターゲットエレメント種別
 */
public enum EpubTargetElement
{
	XHTML("xhtml"),
	IMAGE("image"),
	MEDIA("media");

	private final String value;
	
	/**
	 * コンストラクタ
	 * @param pValue 
	 */
	private EpubTargetElement(String pValue)
	{
		value = pValue;
	}
	
	/**
	 * 値を取得する
	 * @return 値
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * 文字列からEpubTargetElementを生成する
	 * @param pValue 値
	 * @return EpubTargetElementインスタンス
	 * @throws IllegalArgumentException 定義されていない値
	 */
	public static EpubTargetElement fromValue(String pValue)
	{
		if (pValue.compareToIgnoreCase(XHTML.value) == 0)
			return XHTML;
		else if (pValue.compareToIgnoreCase(IMAGE.value) == 0)
			return IMAGE;
		else if (pValue.compareToIgnoreCase(MEDIA.value) == 0)
			return MEDIA;
		else
			throw new IllegalArgumentException("unknown value: " + pValue);
	}
}
