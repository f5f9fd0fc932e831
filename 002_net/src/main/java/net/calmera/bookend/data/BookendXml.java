package net.calmera.bookend.data;

import net.calmera.bookend.epub.EpubEncryptType;

/**
 * Settings object with defaults of zero, empty strings and horizontal writing until the setters
 * change them.
 */
public class BookendXml
{
	/**
	 * ファイル種別
	 */
	private int _fileType = 0;
	
	/**
	 * コンテンツID
	 */
	private String _contentsID = "";

	/**
	 * プロデューサーサーバ上のコンテンツ情報
	 */
	private String _producerInfo = "";

	/**
	 * 所有ディストリビュータID
	 */
	private int _ownerID = 0;

	/**
	 * 上下余白幅(縦書き時は左右余白幅)
	 */
	private int _marginVertical = 0;

	/**
	 * 左右余白幅(縦書き時は上下余白幅)
	 */
	private int _marginHorizontal = 0;

	/**
	 * 真ん中余白幅
	 */
	private int _marginMiddle = 0;

	/**
	 * 縦書き?
	 */
	private boolean _writingModeVertical = false;
	
	/**
	 * 暗号化種別
	 */
	private int _encType = 0;

	public String toString()
	{
		return "BookendXml [_fileType=" + _fileType + ", _contentsID="
				+ _contentsID + ", _producerInfo=" + _producerInfo
				+ ", _ownerID=" + _ownerID + ", _marginVertical="
				+ _marginVertical + ", _marginHorizontal=" + _marginHorizontal
				+ ", _marginMiddle=" + _marginMiddle
				+ ", _writingModeVertical=" + _writingModeVertical
				+ ", _encType=" + _encType + "]";
	}

	/**
	 * コンストラクタ
	 */
	public BookendXml()
	{
	}

	/**
	 * ファイル種別を取得
	 * 
	 * @return ファイル種別
	 */
	public int get_fileType()
	{
		return _fileType;
	}

	/**
	 * ファイル種別を格納 
	 * 
	 * @param fileType
	 *        ファイル種別
	 */
	public void set_fileType(int fileType)
	{
		this._fileType = fileType;
	}

	/**
	 * コンテンツIDを取得 
	 * 
	 * @return コンテンツID
	 */
	public String get_contentsID()
	{
		return _contentsID;
	}
	
	/**
	 * コンテンツIDを格納 
	 * 
	 * @param contentsID
	 *        コンテンツID
	 */
	public void set_contentsID(String contentsID)
	{
		this._contentsID = contentsID;
	}

	/**
	 * プロデューサーサーバのコンテンツ情報を取得 
	 * 
	 * @return プロデューサーサーバのコンテンツ情報 
	 */
	public String get_producerInfo()
	{
		return _producerInfo;
	}

	/**
	 * プロデューサーサーバのコンテンツ情報を格納 
	 * 
	 * @param producerInfo
	 *        プロデューサーサーバのコンテンツ情報
	 */
	public void set_producerInfo(String producerInfo)
	{
		this._producerInfo = producerInfo;
	}

	/**
	 * 所有ディストリビュータIDを取得 
	 * 
	 * @return 所有ディストリビュータID
	 */
	public int get_ownerID()
	{
		return _ownerID;
	}

	/**
	 * 所有ディストリビュータIDを格納 
	 * 
	 * @param ownerID
	 *        所有ディストリビュータID
	 */
	public void set_ownerID(int ownerID)
	{
		this._ownerID = ownerID;
	}

	/**
	 * マージンフィールドが存在するか? 
	 * 
	 * @return マージンフィールドが存在すればtrue、しなければfalse
	 */
	public boolean is_marginExist()
	{
		// Only values greater than zero count. Three margins that are all zero or negative report
		// no margin field.
		if (_marginVertical > 0 || _marginHorizontal > 0 || _marginMiddle > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 縦方向マージン幅を取得 
	 * 
	 * @return 縦方向マージン幅
	 */
	public int get_marginVertical()
	{
		return _marginVertical;
	}
	
	/**
	 * 縦方向マージン幅を格納 
	 * 
	 * @param marginVertical
	 *        縦方向マージン幅
	 */
	public void set_marginVertical(int marginVertical)
	{
		this._marginVertical = marginVertical;
	}
	
	/**
	 * 横方向マージン幅を取得 
	 * 
	 * @return 横方向マージン幅
	 */	
	public int get_marginHorizontal()
	{
		return _marginHorizontal;
	}
	
	/**
	 * 横方向マージン幅を格納 
	 * 
	 * @param marginHorizontal
	 *        横方向マージン幅
	 */
	public void set_marginHorizontal(int marginHorizontal)
	{
		this._marginHorizontal = marginHorizontal;
	}
	
	/**
	 * 真ん中マージン幅を取得 
	 * 
	 * @return 真ん中マージン幅
	 */
	public int get_marginMiddle()
	{
		return _marginMiddle;
	}
	
	/**
	 * 真ん中マージン幅を格納 
	 * 
	 * @param marginMiddle
	 *        真ん中マージン幅
	 */
	public void set_marginMiddle(int marginMiddle)
	{
		this._marginMiddle = marginMiddle;
	}
	
	/**
	 * 縦書きか?
	 * 
	 * @return 縦書きであればtrue、横書きであればfalse
	 */
	public boolean is_writingModeVertical()
	{
		return _writingModeVertical;
	}
	
	/**
	 * 縦書きか否か格納 
	 * 
	 * @param writingModeVertical
	 *        縦書きの有無
	 */
	public void set_writingModeVertical(boolean writingModeVertical)
	{
		this._writingModeVertical = writingModeVertical;
	}
	
	/**
	 * 暗号化種別を取得 
	 * 
	 * @return 暗号化種別
	 */
	public int get_encType()
	{
		return _encType;
	}
	
	/**
	 * 暗号化種別を格納 
	 * 
	 * @param encType
	 *        暗号化種別
	 */
	public void set_encType(int encType)
	{
		// Stores any int unchecked. The enum overload below only ever produces 1, 2 or 3.
		this._encType = encType;
	}
	
	/**
	 * 暗号化種別を格納 
	 * 
	 * @param type
	 *        暗号の種類
	 */
	public void set_encType(EpubEncryptType type)
	{
		// A null type throws NullPointerException from the switch itself, before any case is
		// reached.
		switch (type)
		{
			// Two enum values map to 1 (KREPUB_AES_128 and KREPUBB_RC4_128) and two map to 2. The
			// stored int alone cannot tell which enum was passed.
			case KREPUB_AES_128:
				_encType = 1;
				break;
			case KREPUB_INVERT:
				_encType = 2;
				break;
			case KREPUBB_RC4_128_EMBED:
				_encType = 2;
				break;
			case KREPUBB_RC4_128:
				_encType = 1;
				break;
			// KREPUBB_INVERT is the only value that yields 3.
			case KREPUBB_INVERT:
				_encType = 3;
				break;
			// Any enum constant not listed here, including one added later, is rejected here until
			// a case is added for it.
			default:
				throw new IllegalArgumentException("unknown type: " + type);
		}
	}
}
