package net.calmera.bookend.data;

/** GetOwnerContentsInfo の応答 (KEY なら鍵のみ, INFO なら鍵以外) */
public class OwnerContentsInfo
{
	private byte[] key;
	private Integer fileType;
	private boolean product;
	private String title;
	private String author;
	private String keywords;
	private String distributorName;
	private String distributorUrl;
	private Long fileSize;
	private String originalFileName;
	private Integer pageCount;
	private String crc32;
	private String contentsUrl;
	private String thumbUrl;
	private String viewerType;

	public byte[] getKey() { return key; }
	public void setKey(byte[] key) { this.key = key; }
	public int getFileType() { return fileType == null ? 0 : fileType; }
	public void setFileType(Integer fileType) { this.fileType = fileType; }
	public boolean isProduct() { return product; }
	public void setProduct(boolean product) { this.product = product; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getKeywords() { return keywords; }
	public void setKeywords(String keywords) { this.keywords = keywords; }
	public String getDistributorName() { return distributorName; }
	public void setDistributorName(String distributorName) { this.distributorName = distributorName; }
	public String getDistributorUrl() { return distributorUrl; }
	public void setDistributorUrl(String distributorUrl) { this.distributorUrl = distributorUrl; }
	public long getFileSize() { return fileSize == null ? 0 : fileSize; }
	public void setFileSize(Long fileSize) { this.fileSize = fileSize; }
	public String getOriginalFileName() { return originalFileName; }
	public void setOriginalFileName(String originalFileName) { this.originalFileName = originalFileName; }
	public int getPageCount() { return pageCount == null ? 0 : pageCount; }
	public void setPageCount(Integer pageCount) { this.pageCount = pageCount; }
	public String getCrc32() { return crc32; }
	public void setCrc32(String crc32) { this.crc32 = crc32; }
	public String getContentsUrl() { return contentsUrl; }
	public void setContentsUrl(String contentsUrl) { this.contentsUrl = contentsUrl; }
	public String getThumbUrl() { return thumbUrl; }
	public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
	public String getViewerType() { return viewerType; }
	public void setViewerType(String viewerType) { this.viewerType = viewerType; }
}
