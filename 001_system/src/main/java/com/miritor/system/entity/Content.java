package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * <pre>
 * Id 
 * tên
 * tênfile
 * extension type
 * encode
 * companyId
 * tiêu đề
 * tác giả
 * contentsId trong backend
 * từ khóa
 * tên đơn vị phát hành
 * mô tả
 * TOC
 * các tham số 1,2,3,4,5
 * trạng thái
 * is view
 * is enable watermark
 * printable content
 * content id app
 * publish date
 */
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "content")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Content extends AuditableDomain implements Serializable {

	/**
	 * The value comes from the custom IDGenerator and must fit the 32-character column. Because
	 * the column is not updatable, calling setId on a persisted entity changes only the object;
	 * update statements never write it back.
	 */
	@Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "com.miritor.system.common.util.IDGenerator")
    @Column(name = "id", nullable = false, length = 32, updatable = false)
    private String id;
	
	@Column(name="name")
	private String name;

	@Column(name="file_name")
	private String fileName;

	@Column(name="extension_type")
	private String extensionType;

	/**
	 * Primitive, so an unset encode is stored as 0 rather than rejected by the NOT NULL
	 * constraint.
	 */
	@Column(name="encode", nullable = false)
	private int encode;

	/**
	 * A Long, so Java allows null, but the column is NOT NULL and an insert or update with a null
	 * companyId fails.
	 */
	@Column(name="company_id", nullable = false)
	private Long companyId;

	@Column(name="title")
	private String title;

	@Column(name="author")	
	private String author;
	
	@Column(name="be_contents_id")
	private String beContentsId;
	
	@Column(name="keywords")
	private String keywords;

	@Column(name="distributor_name")
	private String distributorName;

	/**
	 * MEDIUMTEXT is a MySQL type holding up to 16,777,215 bytes. The other String columns use the
	 * JPA default length of 255 when the schema is generated from these annotations.
	 */
	@Column(name = "description", columnDefinition = "MEDIUMTEXT")
	private String description;
	
	@Column(name = "toc", columnDefinition = "MEDIUMTEXT")
	private String toc;

	@Column(name="param_1")
	private String param1;

	@Column(name="param_2")
	private String param2;

	@Column(name="param_3")
	private String param3;

	@Column(name="param_4")
	private String param4;

	@Column(name="param_5")
	private String param5;

	/**
	 * As with encode, an unset status is stored as 0; the NOT NULL constraint never catches a
	 * missing value set from Java.
	 */
	@Column(name="status", nullable = false)
	private int status;

	@Column(name="is_view", nullable = false, columnDefinition = "tinyint(1) default 1")
	private boolean isView;

	/**
	 * The annotation is on both field and setter so JSON reads and writes use is_enable_watermark;
	 * without it Jackson would derive enableWatermark from the accessors. Like isView, a new
	 * instance inserts false rather than the column default.
	 */
	@Column(name="is_enable_watermark", nullable = false, columnDefinition = "tinyint(1) default 0")
	@JsonProperty("is_enable_watermark")
	private boolean isEnableWatermark;

	@Column(name="printable_content ", nullable = false, columnDefinition = "integer default 0")
	private int printableContent;

	@Column(name="content_id_app")
	private String contentIdApp;

	/**
	 * Jackson reads and writes this only in the pattern yyyy/MM/dd HH:mm:ss, and input in any
	 * other shape fails to parse. No time zone is given, so the mapper's default zone applies.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="publish_date")
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy/MM/dd HH:mm:ss")
	private Date publishDate;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the extensionType
	 */
	public String getExtensionType() {
		return extensionType;
	}

	/**
	 * @return the encode
	 */
	public int getEncode() {
		return encode;
	}

	/**
	 * @return the companyId
	 */
	public Long getCompanyId() {
		return companyId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the beContentsId
	 */
	public String getBeContentsId() {
		return beContentsId;
	}

	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * @return the distributorName
	 */
	public String getDistributorName() {
		return distributorName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the toc
	 */
	public String getToc() {
		return toc;
	}

	/**
	 * @return the param1
	 */
	public String getParam1() {
		return param1;
	}

	/**
	 * @return the param2
	 */
	public String getParam2() {
		return param2;
	}

	/**
	 * @return the param3
	 */
	public String getParam3() {
		return param3;
	}

	/**
	 * @return the param4
	 */
	public String getParam4() {
		return param4;
	}

	/**
	 * @return the param5
	 */
	public String getParam5() {
		return param5;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the isView
	 */
	public boolean isView() {
		return isView;
	}

	/**
	 * @return the isEnableWatermark
	 */
	public boolean isEnableWatermark() {
		return isEnableWatermark;
	}

	/**
	 * @return the printableContent
	 */
	public int getPrintableContent() {
		return printableContent;
	}

	/**
	 * @return the contentIdApp
	 */
	public String getContentIdApp() {
		return contentIdApp;
	}

	/**
	 * @return the publishDate
	 */
	public Date getPublishDate() {
		return publishDate;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param extensionType the extensionType to set
	 */
	public void setExtensionType(String extensionType) {
		this.extensionType = extensionType;
	}

	/**
	 * @param encode the encode to set
	 */
	public void setEncode(int encode) {
		this.encode = encode;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @param beContentsId the beContentsId to set
	 */
	public void setBeContentsId(String beContentsId) {
		this.beContentsId = beContentsId;
	}

	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @param distributorName the distributorName to set
	 */
	public void setDistributorName(String distributorName) {
		this.distributorName = distributorName;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param toc the toc to set
	 */
	public void setToc(String toc) {
		this.toc = toc;
	}

	/**
	 * @param param1 the param1 to set
	 */
	public void setParam1(String param1) {
		this.param1 = param1;
	}

	/**
	 * @param param2 the param2 to set
	 */
	public void setParam2(String param2) {
		this.param2 = param2;
	}

	/**
	 * @param param3 the param3 to set
	 */
	public void setParam3(String param3) {
		this.param3 = param3;
	}

	/**
	 * @param param4 the param4 to set
	 */
	public void setParam4(String param4) {
		this.param4 = param4;
	}

	/**
	 * @param param5 the param5 to set
	 */
	public void setParam5(String param5) {
		this.param5 = param5;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param isView the isView to set
	 */
	public void setView(boolean isView) {
		this.isView = isView;
	}

	/**
	 * @param isEnableWatermark the isEnableWatermark to set
	 */
	@JsonProperty("is_enable_watermark")
	public void setEnableWatermark(boolean isEnableWatermark) {
		this.isEnableWatermark = isEnableWatermark;
	}

	/**
	 * @param printableContent the printableContent to set
	 */
	public void setPrintableContent(int printableContent) {
		this.printableContent = printableContent;
	}

	/**
	 * @param contentIdApp the contentIdApp to set
	 */
	public void setContentIdApp(String contentIdApp) {
		this.contentIdApp = contentIdApp;
	}

	/**
	 * @param publishDate the publishDate to set
	 */
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Default constructor
	 */
	public Content() {
    }

    /**
	 * Arguments constructor
	 */
	public Content(String id, String name, String fileName, String extensionType, int encode, Long companyId, String title, String author,
			String beContentsId, String keywords, String distributorName, String description, String toc,
			String param1, String param2, String param3, String param4, String param5, int status, boolean isView,
			boolean isEnableWatermark, int printableContent, String contentIdApp, Date publishDate) {
                // Fields are assigned in parameter order. Many neighbouring parameters are
                // Strings, so swapping two arguments at a call site still compiles and silently
                // stores values in the wrong columns.
                this.id = id;
                this.name = name;
                this.fileName = fileName;
                this.extensionType = extensionType;
                this.encode = encode;
                this.companyId = companyId;
                this.title = title;
                this.author = author;
                this.beContentsId = beContentsId;
                this.keywords = keywords;
                this.distributorName = distributorName;
                this.description = description;
                this.toc = toc;
                this.param1 = param1;
                this.param2 = param2;
                this.param3 = param3;
                this.param4 = param4;
                this.param5 = param5;
                this.status = status;
				this.isView = isView;
				this.isEnableWatermark = isEnableWatermark;
				this.printableContent = printableContent;
				this.contentIdApp = contentIdApp;
				this.publishDate = publishDate;
	}



	/** Property names used as Sort keys (createdDate is inherited from AuditableDomain). */
	public static final class Fields {
		public static final String title = "title";
		public static final String createdDate = "createdDate";
	}
}
