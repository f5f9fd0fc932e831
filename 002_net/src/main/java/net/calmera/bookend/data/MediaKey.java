package net.calmera.bookend.data;

import net.telvirio.util.StringUtil;

/**
 * コンテンツ鍵 (鍵, 鍵ID, 料金プラン, オーナーID)
 */
public class MediaKey
{
	private String _hexKey;
	private String _keyID;
	private int _pricePlan;
	private int _ownerID;

	public MediaKey(String hexKey, String keyID, int pricePlan, int ownerID)
	{
		_hexKey = hexKey;
		_keyID = keyID;
		_pricePlan = pricePlan;
		_ownerID = ownerID;
	}

	public String getHexKey() { return _hexKey; }
	public byte[] getKey() { return _hexKey == null ? null : StringUtil.toHexArray(_hexKey); }

	/** 先頭 len バイトの鍵 */
	public byte[] getKey(int len)
	{
		byte[] key = getKey();
		byte[] ret = new byte[len];
		System.arraycopy(key, 0, ret, 0, Math.min(len, key.length));
		return ret;
	}

	public void setKey(byte[] key) { _hexKey = key == null ? null : StringUtil.toHexCode(key); }
	public String getKeyID() { return _keyID; }
	public void setKeyID(String keyID) { _keyID = keyID; }
	public int getOwnerID() { return _ownerID; }
	public int getPricePlan() { return _pricePlan; }
}
