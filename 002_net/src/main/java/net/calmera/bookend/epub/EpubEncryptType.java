package net.calmera.bookend.epub;

public enum EpubEncryptType
{
	KREPUB_AES_128("KREPUB_AES_128"),
	KREPUB_INVERT("KREPUB_INVERT"),
	KREPUBB_RC4_128("KREPUBB_RC4_128"),
	KREPUBB_RC4_128_EMBED("KREPUBB_RC4_128_EMBED"),
	KREPUBB_INVERT("KREPUBB_INVERT");

	private final String typeName;
	
	/**
	 * コンストラクタ
	 *
	 * @param	pTypeName
	 */
	private EpubEncryptType(String pTypeName)
	{
		typeName = pTypeName;
	}
	
	/**
	 * タイプ名取得
	 *
	 * @return	タイプ名
	 */
	public String getTypeName()
	{
		return typeName;
	}
	
	/**
	 * タイプ名から変換
	 *
	 * @param	pTypeName
	 * @return	EpubEncryptType
	 * @throws	IllegalArgumentException 定義されていないタイプ名
	 */
	public static EpubEncryptType fromTypeName(String pTypeName)
	{
		if (pTypeName.compareToIgnoreCase("KREPUB_AES_128") == 0)
			return KREPUB_AES_128;
		else if (pTypeName.compareToIgnoreCase("KREPUB_INVERT") == 0)
			return KREPUB_INVERT;
		else if (pTypeName.compareToIgnoreCase("KREPUBB_RC4_128_EMBED") == 0)
			return KREPUBB_RC4_128_EMBED;
		else if (pTypeName.compareToIgnoreCase("KREPUBB_RC4_128") == 0)
			return KREPUBB_RC4_128;
		else if (pTypeName.compareToIgnoreCase("KREPUBB_INVERT") == 0)
			return KREPUBB_INVERT;
		else
			throw new IllegalArgumentException("unknown type name: " + pTypeName);
	}
}
