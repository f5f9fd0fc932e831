/*
 * Mutable holder for one content file's descriptive metadata, set and read through plain accessor
 * pairs with no validation or cross-field checks. Most string fields start as empty strings. The
 * progressive id and URL and the two attached info objects start as null. toString renders the
 * whole record as newline-separated text, resolving the type code through ContentsFileType and
 * delegating to the attached info objects. Two public regular expressions match image paths: one
 * for names containing "cover", one for thumb/0 images.
 */
package net.calmera.bookend.data;

import net.calmera.bookend.bookendview.BookendViewInfo;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

public class ContentsInfo
{
	/**
	 * ファイル種別
	 */
	private int _fileType = 0;

	/**
	 * タイトル
	 */
	private String _title = "";

	/**
	 * 著者
	 */
	private String _author = "";

	/**
	 * キーワード
	 */
	private String _keywords = "";

	/**
	 * 製品? 
	 */
	private boolean _product = false;

	/**
	 * ファイルサイズ
	 */
	private long _fileSize = 0;

	/**
	 * ページ数
	 */
	private int _pageCount = 0;

	/**
	 * 元のファイル名
	 */
	private String _originalFileName = "";

	/**
	 * CRC
	 */
	private String _crc32 = "";

	/**
	 * ディストリビュータ名
	 */
	private String _distributorName = "";

	/**
	 * ディストリビュータURL
	 */
	private String _distributorURL = "";

	/**
	 * コンテンツID
	 */
	private String _contentsID = "";

	/**
	 * ファイルパス
	 */
	private String _filePath = "";

	/**
	 * プログレッシブコンテンツに設定が必要なコンテンツID
	 */
	private String _progressiveContentsID;

	/**
	 * プログレッシブコンテンツのURL
	 */
	private String _progressiveUrl;

	/**
	 * BookendViewの表示設定の状態を保持する
	 */
	private BookendViewInfo _bookendViewInfo = null;

	/**
	 * LASS-SocialDRM関連の情報を保持する
	 */
	private SocialDRMInfo _socialDRMInfo;

	/**
	 * Matches a path that contains "cover" anywhere and ends in .jpg, .jpeg, .png or .webp, such
	 * as "OEBPS/images/cover.jpg". As written it is case-sensitive, so "Cover.JPG" does not match.
	 */
	public static String REGEXP_COVER_EPUB = ".*cover.*\\.(jpe?g|png|webp)";
	/**
	 * Matches a path ending in "/thumb/0.jpg" or "/thumb/0.jpeg", such as "a/thumb/0.jpg". The
	 * slash before thumb and the single 0 are required, so "thumb/0.jpg" and "/thumb/10.jpg" do
	 * not match.
	 */
	public static String REGEXP_COVER_BEC = ".*/thumb/0\\.jpe?g";

	/**
	 * コンテンツ情報を文字列に変換 
	 * 
	 * @return コンテンツ情報
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The type is always printed with its extension in parentheses; an unknown code such as 99
		// prints as "FileType = 99()" because toFileExtString returns an empty string.
		sb.append("FileType = " + _fileType + "("
				+ ContentsFileType.toFileExtString(_fileType) + ")\n");
		// Text fields appear only when StringUtil.isNotEmpty accepts them. Names and titles also
		// get a hex dump of getBytes(), which encodes with the platform default charset, so the
		// exact bytes behind the text are visible.
		if (StringUtil.isNotEmpty(_title))
		{
			sb.append("Title = '" + _title + "' (0x"
					+ Utility.base16enc(_title.getBytes()) + ")\n");
		}
		if (StringUtil.isNotEmpty(_author))
		{
			sb.append("Author = '" + _author + "' (0x"
					+ Utility.base16enc(_author.getBytes()) + ")\n");
		}
		if (StringUtil.isNotEmpty(_keywords))
		{
			sb.append("Keywords = '" + _keywords + "' (0x"
					+ Utility.base16enc(_keywords.getBytes()) + ")\n");
		}
		// Product, size and page count have no guard and print even at their defaults, false and
		// 0.
		sb.append("Product = " + _product + "\n");
		sb.append("FileSize = " + _fileSize + "\n");
		sb.append("PageCount = " + _pageCount + "\n");
		if (StringUtil.isNotEmpty(_originalFileName))
		{
			sb.append("OriginalFileName = '" + _originalFileName + "' (0x"
					+ Utility.base16enc(_originalFileName.getBytes())
					+ ")\n");
		}
		// CRC, URL, id, path and progressive values are printed without the hex dump.
		if (StringUtil.isNotEmpty(_crc32))
		{
			sb.append("CRC32 = " + _crc32 + "\n");
		}
		if (StringUtil.isNotEmpty(_distributorName))
		{
			sb.append("DistributorName = '" + _distributorName + "' (0x"
					+ Utility.base16enc(_distributorName.getBytes())
					+ ")\n");
		}
		if (StringUtil.isNotEmpty(_distributorURL))
		{
			sb.append("DistributorURL = '" + _distributorURL + "'\n");
		}
		if (StringUtil.isNotEmpty(_contentsID))
		{
			sb.append("ContentsID = " + _contentsID + "\n");
		}
		if (StringUtil.isNotEmpty(_filePath))
		{
			sb.append("FilePath = '" + _filePath + "'\n");
		}
		if (StringUtil.isNotEmpty(_progressiveContentsID))
		{
			sb.append("ProgressiveContentsID = "
					+ _progressiveContentsID + "\n");
		}
		if (StringUtil.isNotEmpty(_progressiveUrl))
		{
			sb.append("ProgressiveURL = " + _progressiveUrl + "\n");
		}
		// Attached info objects are printed through toString(1) under their own heading line, and
		// are skipped while null.
		if (_bookendViewInfo != null)
		{
			sb.append("BookendViewInfo =\n");
			sb.append(_bookendViewInfo.toString(1));
		}
		if (_socialDRMInfo != null)
		{
			sb.append("SocialDRMInfo =\n");
			sb.append(_socialDRMInfo.toString(1));
		}
		return sb.toString();
	}

	/**
	 * タイトルを取得
	 * 
	 * @return タイトル
	 */
	public String get_title()
	{
		return _title;
	}

	/**
	 * タイトルを格納 
	 * 
	 * @param title
	 *        タイトル
	 */
	public void set_title(String title)
	{
		// This and the other setters store the argument unchanged, without any checks.
		this._title = title;
	}

	/**
	 * 著者を取得 
	 * 
	 * @return 著者
	 */
	public String get_author()
	{
		return _author;
	}
	
	/**
	 * 著者を格納 
	 * 
	 * @param author
	 *        著者
	 */
	public void set_author(String author)
	{
		this._author = author;
	}
	
	/**
	 * キーワードを取得 
	 * 
	 * @return キーワード
	 */
	public String get_keywords()
	{
		return _keywords;
	}
	
	/**
	 * キーワードを格納 
	 * 
	 * @param keywords
	 *        キーワード
	 */
	public void set_keywords(String keywords)
	{
		this._keywords = keywords;
	}
	
	/**
	 * product属性を取得 
	 * 
	 * @return product属性
	 */
	public boolean is_product()
	{
		return _product;
	}
	
	/**
	 * product属性を格納 
	 * 
	 * @param product コンテンツの種類
	 */
	public void set_product(boolean product)
	{
		this._product = product;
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
		// Stored as a raw int; nothing here checks it against the ContentsFileType codes.
		this._fileType = fileType;
	}
	
	/**
	 * ファイルサイズを取得 
	 * 
	 * @return ファイルサイズ
	 */
	public long get_fileSize()
	{
		return _fileSize;
	}
	
	/**
	 * ファイルサイズを格納 
	 * 
	 * @param fileSize ファイルサイズ
	 */
	public void set_fileSize(long fileSize)
	{
		// Kept as a long, so sizes above 2 GiB fit without overflow.
		this._fileSize = fileSize;
	}
	
	/**
	 * ページ数を取得 
	 * 
	 * @return ページ数
	 */
	public int get_pageCount()
	{
		return _pageCount;
	}
	
	/**
	 * ページ数を格納 
	 * 
	 * @param pageCount
	 *        ページ数
	 */
	public void set_pageCount(int pageCount)
	{
		this._pageCount = pageCount;
	}
	
	/**
	 * 元のファイル名を取得 
	 * 
	 * @return 元のファイル名
	 */
	public String get_originalFileName()
	{
		return _originalFileName;
	}
	
	/**
	 * 元のファイル名を格納 
	 * 
	 * @param originalFileName
	 *        元のファイル名
	 */
	public void set_originalFileName(String originalFileName)
	{
		this._originalFileName = originalFileName;
	}
	
	/**
	 * CRC-32ハッシュ値を取得 
	 * 
	 * @return CRC-32ハッシュ値
	 */
	public String get_crc32()
	{
		return _crc32;
	}
	
	/**
	 * CRC-32ハッシュ値を格納 
	 * 
	 * @param crc32
	 *        CRC-32ハッシュ値
	 */
	public void set_crc32(String crc32)
	{
		this._crc32 = crc32;
	}
	
	/**
	 * ディストリビュータ名を取得 
	 * 
	 * @return ディストリビュータ名
	 */
	public String get_distributorName()
	{
		return _distributorName;
	}
	
	/**
	 * ディストリビュータ名を格納 
	 * 
	 * @param distributorName
	 *        ディストリビュータ名
	 */
	public void set_distributorName(String distributorName)
	{
		this._distributorName = distributorName;
	}
	
	/**
	 * ディストリビュータURLを取得 
	 * 
	 * @return ディストリビュータURL
	 */
	public String get_distributorURL()
	{
		return _distributorURL;
	}
	
	/**
	 * ディストリビュータURLを格納 
	 * 
	 * @param distributorURL
	 *        ディストリビュータURL
	 */
	public void set_distributorURL(String distributorURL)
	{
		this._distributorURL = distributorURL;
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
	 * パスを取得 
	 * 
	 * @return パス
	 */
	public String get_filePath()
	{
		return _filePath;
	}
	
	/**
	 * パスを格納 
	 * 
	 * @param filePath
	 *        パス
	 */
	public void set_filePath(String filePath)
	{
		this._filePath = filePath;
	}

	/**
	 * Unlike the text fields, this value and the progressive URL stay null until they are set.
	 */
	public String get_progressiveContentsID()
	{
		return _progressiveContentsID;
	}

	public void set_progressiveContentsID(String progressiveContentsID)
	{
		this._progressiveContentsID = progressiveContentsID;
	}

	public String get_progressiveUrl()
	{
		return _progressiveUrl;
	}

	public void set_progressiveUrl(String progressiveUrl)
	{
		this._progressiveUrl = progressiveUrl;
	}

	public BookendViewInfo get_bookendViewInfo()
	{
		// Returns null until set_bookendViewInfo is called. The object is held by reference, so
		// changes made through it also show up in toString.
		return _bookendViewInfo;
	}

	public void set_bookendViewInfo(BookendViewInfo bookendViewInfo)
	{
		this._bookendViewInfo = bookendViewInfo;
	}

	public SocialDRMInfo get_socialDRMInfo()
	{
		// Also null until set, since the field has no initializer.
		return _socialDRMInfo;
	}

	public void set_socialDRMInfo(SocialDRMInfo socialDRMInfo)
	{
		this._socialDRMInfo = socialDRMInfo;
	}
}
