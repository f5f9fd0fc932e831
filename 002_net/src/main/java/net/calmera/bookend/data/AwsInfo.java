package net.calmera.bookend.data;

/**
 * Read-only holder for S3 access values. Every field is set once in the constructor and there are
 * no setters.
 */
public class AwsInfo
{
	private String _s3Host;
	private String _accessId;
	private String _hMac;
	private String _bucketName;
	private String _date;

	/**
	 * コンストラクタ
	 * 
	 * @param s3Host
	 * @param accessId
	 * @param hMac
	 * @param bucketName
	 * @param date
	 */
	public AwsInfo(String s3Host, String accessId, String hMac,
			String bucketName, String date)
	{
		// Arguments are stored as given, with no null or format check. date stays a string in
		// whatever form the caller supplied.
		_s3Host = s3Host;
		_accessId = accessId;
		_hMac = hMac;
		_bucketName = bucketName;
		_date = date;
	}
	
	/**
	 * S3ホストを取得 
	 * 
	 * @return S3ホスト
	 */
	public String getS3Host()
	{
		return _s3Host;
	}
	
	/**
	 * Access-IDを取得 
	 * 	 
	 * @return Access-ID
	 */
	public String getAccessID()
	{
		return _accessId;
	}
	
	/**
	 * HMACを取得 
	 * 	
	 * @return HMAC
	 */
	public String getHMAC()
	{
		return _hMac;
	}
	
	/**
	 * バケット名を取得 
	 * 
	 * @return バケット名
	 */
	public String getBucketName()
	{
		return _bucketName;
	}
	
	/**
	 * 日付を取得 
	 * 
	 * @return 作成された日付
	 */
	public String getDate()
	{
		return _date;
	}

}
