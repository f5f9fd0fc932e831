package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.util.Constant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Entity - contentGroup
 *  id
 *  Name
 *  CompanyId
 *  serviceAdminId
 *  BeContentGroupId: id nhóm nội dung trong backend
 *  BeNPTagDataId: back end backend_like_paging_tag_data
 *  isDefault: select detail group làm default
 *  numRow: số dòng
 *  itemSize: kích cỡ
 *  isShow
 *  type
 *  is wrap line
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_group")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class ContentGroup extends AuditableDomain implements Serializable{

	@Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    private Long id;

    /**
     * name, companyId and serviceAdminId are NOT NULL, and an insert with any of them null fails.
     */
    @Column(name="name", nullable = false)
    private String name;

    @Column(name="company_id", nullable = false)
    private Long companyId;

    @Column(name="service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name="be_content_group_id")
    private String beContentGroupId;

    @Column(name="be_NP_tag_data_id")
	private String beNPTagDataId;

	/**
	 * isDefault, numRow, itemSize, isShow and type are primitives, so their column defaults never
	 * apply through Hibernate. A new ContentGroup() inserts false, 0, 0, false and 0 rather than
	 * 1, 2, 4, 1 and 1. Callers that want the defaults must set them.
	 */
	@Column(name="is_default", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isDefault;

	@Column(name="num_row", nullable = false, columnDefinition = "integer default 2")
    private int numRow;

	@Column(name="item_size", nullable = false, columnDefinition = "integer default 4")
    private int itemSize;

	@JsonProperty("is_show")
	@Column(name="is_show", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isShow;

	@Column(name="type", nullable = false, columnDefinition = "integer default 1")
    private int type;

	@JsonProperty("is_wrap_line")
	@Column(name="is_wrap_line", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isWrapLine;

	@JsonProperty("is_over_lay")
	@Column(name="is_over_lay", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isOverLay;

	@Column(name="period_for_new_content", columnDefinition = "integer default 30")
    private Integer periodForNewContent;

	@Column(name="number_of_contents_to_display", columnDefinition = "integer default 12")
    private Integer numberOfContentsToDisplay;

	@Column(name="period_to_measure_popularity", columnDefinition = "integer default 30")
    private Integer periodToMeasurePopularity;

	@Column(name="is_enable_watermark", nullable = false, columnDefinition = "tinyint(1) default 0")
	@JsonProperty("is_enable_watermark")
	private boolean isEnableWatermark;

	/**
	 * Primitive, so an unset ordinalNumber is stored as 0; the NOT NULL constraint cannot catch a
	 * missing value.
	 */
	@Column(name="ordinal_number", nullable=false)
	private int ordinalNumber;

	@Column(name="ref_code")
	private String refCode;

	@Column(name="load_content_action_type", columnDefinition = "varchar(255) default 'PAGING' ")
	@Enumerated(EnumType.STRING)
	private Constant.LoadContentActionType loadContentActionType;
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the companyId
	 */
	public Long getCompanyId() {
		return companyId;
	}

	/**
	 * @return the serviceAdminId
	 */
	public Long getServiceAdminId() {
		return serviceAdminId;
	}

	/**
	 * @return the beContentGroupId
	 */
	public String getBeContentGroupId() {
		return beContentGroupId;
	}

	/**
	 * @return the beNPTagDataId
	 */
	public String getBeNPTagDataId() {
		return beNPTagDataId;
	}

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @return the numRow
	 */
	public int getNumRow() {
		return numRow;
	}

	/**
	 * @return the itemSize
	 */
	public int getItemSize() {
		return itemSize;
	}

	/**
	 * @return the isShow
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the isWrapLine
	 */
	public boolean isWrapLine() {
		return isWrapLine;
	}

	/**
	 * @return the isOverLay
	 */
	public boolean isOverLay() {
		return isOverLay;
	}

	/**
	 * @return the periodForNewContent
	 */
	public Integer getPeriodForNewContent() {
		return periodForNewContent;
	}

	/**
	 * @return the numberOfContentsToDisplay
	 */
	public Integer getNumberOfContentsToDisplay() {
		return numberOfContentsToDisplay;
	}

	/**
	 * @return the periodToMeasurePopularity
	 */
	public Integer getPeriodToMeasurePopularity() {
		return periodToMeasurePopularity;
	}

	/**
	 * @return the isEnableWatermark
	 */
	public boolean isEnableWatermark() {
		return isEnableWatermark;
	}

	/**
	 * @return the ordinalNumber
	 */
	public int getOrdinalNumber() {
		return ordinalNumber;
	}

	/**
	 * @return the refCode
	 */
	public String getRefCode() {
		return refCode;
	}

	/**
	 * 
	 * @return LoadContentActionType
	 */
	public Constant.LoadContentActionType getLoadContentActionType() {
		return loadContentActionType;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	/**
	 * @param serviceAdminId the serviceAdminId to set
	 */
	public void setServiceAdminId(Long serviceAdminId) {
		this.serviceAdminId = serviceAdminId;
	}

	/**
	 * @param beContentGroupId the beContentGroupId to set
	 */
	public void setBeContentGroupId(String beContentGroupId) {
		this.beContentGroupId = beContentGroupId;
	}

	/**
	 * @param beNPTagDataId the beNPTagDataId to set
	 */
	public void setBeNPTagDataId(String beNPTagDataId) {
		this.beNPTagDataId = beNPTagDataId;
	}

	/**
	 * @param isDefault the isDefault to set
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * @param numRow the numRow to set
	 */
	public void setNumRow(int numRow) {
		this.numRow = numRow;
	}

	/**
	 * @param itemSize the itemSize to set
	 */
	public void setItemSize(int itemSize) {
		this.itemSize = itemSize;
	}

	/**
	 * @param isShow the isShow to set
	 */
	@JsonProperty("is_show")
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param isWrapLine the isWrapLine to set
	 */
	@JsonProperty("is_wrap_line")
	public void setWrapLine(boolean isWrapLine) {
		this.isWrapLine = isWrapLine;
	}

	/**
	 * @param isOverLay the isOverLay to set
	 */
	@JsonProperty("is_over_lay")
	public void setOverLay(boolean isOverLay) {
		this.isOverLay = isOverLay;
	}

	/**
	 * @param periodForNewContent the periodForNewContent to set
	 */
	public void setPeriodForNewContent(Integer periodForNewContent) {
		this.periodForNewContent = periodForNewContent;
	}

	/**
	 * @param numberOfContentsToDisplay the numberOfContentsToDisplay to set
	 */
	public void setNumberOfContentsToDisplay(Integer numberOfContentsToDisplay) {
		this.numberOfContentsToDisplay = numberOfContentsToDisplay;
	}

	/**
	 * @param periodToMeasurePopularity the periodToMeasurePopularity to set
	 */
	public void setPeriodToMeasurePopularity(Integer periodToMeasurePopularity) {
		this.periodToMeasurePopularity = periodToMeasurePopularity;
	}

	/**
	 * @param isEnableWatermark the isEnableWatermark to set
	 */
	@JsonProperty("is_enable_watermark")
	public void setEnableWatermark(boolean isEnableWatermark) {
		this.isEnableWatermark = isEnableWatermark;
	}

	/**
	 * @param ordinalNumber the ordinalNumber to set
	 */
	public void setOrdinalNumber(int ordinalNumber) {
		this.ordinalNumber = ordinalNumber;
	}

	/**
	 * @param refCode the refCode to set
	 */
	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	/**
	 * loadContentActionType
	 * @param loadContentActionType the loadContentActionType to set
	 */
	public void setLoadContentActionType(Constant.LoadContentActionType loadContentActionType) {
		this.loadContentActionType = loadContentActionType;
	}

	/**
     * Default constructor
     */
    public ContentGroup() {
    }

    /**
	* Arguments constructor
	 * @param id
	 * @param name
	 * @param companyId
	 * @param serviceAdminId
	 * @param beContentGroupId
	 * @param beNPTagDataId
	 * @param isDefault
	 * @param numRow
	 * @param itemSize
	 * @param isShow
	 * @param type
	 * @param isWrapLine
	 * @param isOverLay
	 * @param periodForNewContent
	 * @param numberOfContentsToDisplay
	 * @param periodToMeasurePopularity
	 * @param isEnableWatermark
	 * @param ordinalNumber
	 * @param refCode
	 * @param loadContentActionType
	*/
	public ContentGroup(Long id, String name, Long companyId, Long serviceAdminId, String beContentGroupId,
			String beNPTagDataId, boolean isDefault, int numRow, int itemSize, boolean isShow, int type,
			boolean isWrapLine, boolean isOverLay, Integer periodForNewContent, Integer numberOfContentsToDisplay,
			Integer periodToMeasurePopularity, boolean isEnableWatermark, int ordinalNumber, String refCode,
			Constant.LoadContentActionType loadContentActionType) {
				// Twenty arguments are assigned in order. Several runs of same-typed parameters,
				// such as the boolean and Integer groups, mean a swapped argument still compiles.
				this.id = id;
				this.name = name;
				this.companyId = companyId;
				this.serviceAdminId = serviceAdminId;
				this.beContentGroupId = beContentGroupId;
				this.beNPTagDataId = beNPTagDataId;
				this.isDefault = isDefault;
				this.numRow = numRow;
				this.itemSize = itemSize;
				this.isShow = isShow;
				this.type = type;
				this.isWrapLine = isWrapLine;
				this.isOverLay = isOverLay;
				this.periodForNewContent = periodForNewContent;
				this.numberOfContentsToDisplay = numberOfContentsToDisplay;
				this.periodToMeasurePopularity = periodToMeasurePopularity;
				this.isEnableWatermark = isEnableWatermark;
				this.ordinalNumber = ordinalNumber;
				this.refCode = refCode;
				this.loadContentActionType = loadContentActionType;
	}

    
}
