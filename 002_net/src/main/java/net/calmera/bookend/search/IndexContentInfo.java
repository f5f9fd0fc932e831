package net.calmera.bookend.search;

/** 検索インデックスに登録するコンテンツ情報 */
public class IndexContentInfo {
	private String contentId;
	private int ownerId;
	private String identifier;
	private String title;
	private String title_kana;
	private String author;
	private String author_kana;
	private String publisher;
	private String keywords;
	private String description;
	private String language;
	private int totalPage;
	private int fileType;
	private long fileSize;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;

	public String getContentId() { return contentId; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public int getOwnerId() { return ownerId; }
	public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTitle_kana() { return title_kana; }
	public void setTitle_kana(String title_kana) { this.title_kana = title_kana; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getAuthor_kana() { return author_kana; }
	public void setAuthor_kana(String author_kana) { this.author_kana = author_kana; }
	public String getPublisher() { return publisher; }
	public void setPublisher(String publisher) { this.publisher = publisher; }
	public String getKeywords() { return keywords; }
	public void setKeywords(String keywords) { this.keywords = keywords; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public int getTotalPage() { return totalPage; }
	public void setTotalPage(int totalPage) { this.totalPage = totalPage; }
	public int getFileType() { return fileType; }
	public void setFileType(int fileType) { this.fileType = fileType; }
	public long getFileSize() { return fileSize; }
	public void setFileSize(long fileSize) { this.fileSize = fileSize; }
	public String getParam1() { return param1; }
	public void setParam1(String param1) { this.param1 = param1; }
	public String getParam2() { return param2; }
	public void setParam2(String param2) { this.param2 = param2; }
	public String getParam3() { return param3; }
	public void setParam3(String param3) { this.param3 = param3; }
	public String getParam4() { return param4; }
	public void setParam4(String param4) { this.param4 = param4; }
	public String getParam5() { return param5; }
	public void setParam5(String param5) { this.param5 = param5; }
}
