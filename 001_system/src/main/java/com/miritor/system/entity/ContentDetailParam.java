package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * <pre>
 *
 * id
 * ordinalNumber: số thứ tự 
 * title: tiêu đề tham chiếu
 * field: lĩnh vực
 * size: kích cỡ
 * companyId
 * serviceAdminId
 * has box
 * is show label
 * */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_detail_param")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class ContentDetailParam extends AuditableDomain implements Serializable{

	@Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;

    /**
     * Not marked NOT NULL, but the field is a primitive. Hibernate cannot load a row whose
     * ordinal_number is NULL into it, and a new instance always inserts 0.
     */
    @Column(name="ordinal_number")
    private int ordinalNumber;

    @Column(name="title")
    private String title;

    /**
     * field and size are primitives, so an unset value is stored as 0 rather than rejected by the
     * NOT NULL constraint.
     */
    @Column(name="field", nullable = false)
    private int field;

    @Column(name="size", nullable = false)
    private int size;

    @Column(name="company_id", nullable = false)
    private Long companyId;

    @Column(name="service_admin_id", nullable = false)
    private Long serviceAdminId;

	/**
	 * Jackson takes the JSON name hasBox from isHasBox and setHasBox. A new instance writes false
	 * explicitly, so the column default only matters for rows inserted elsewhere.
	 */
	@Column(name="has_box", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean hasBox;

	/**
	 * Annotated on field and setter so both directions use is_show_label. Otherwise Jackson would
	 * derive showLabel from isShowLabel and setShowLabel.
	 */
	@JsonProperty("is_show_label")
	@Column(name="is_show_label", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isShowLabel;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the ordinalNumber
	 */
	public int getOrdinalNumber() {
		return ordinalNumber;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the field
	 */
	public int getField() {
		return field;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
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
	 * @return the hasBox
	 */
	public boolean isHasBox() {
		return hasBox;
	}

	/**
	 * @return the isShowLabel
	 */
	public boolean isShowLabel() {
		return isShowLabel;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param ordinalNumber the ordinalNumber to set
	 */
	public void setOrdinalNumber(int ordinalNumber) {
		this.ordinalNumber = ordinalNumber;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param field the field to set
	 */
	public void setField(int field) {
		this.field = field;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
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
	 * @param hasBox the hasBox to set
	 */
	public void setHasBox(boolean hasBox) {
		this.hasBox = hasBox;
	}

	/**
	 * @param isShowLabel the isShowLabel to set
	 */
	@JsonProperty("is_show_label")
	public void setShowLabel(boolean isShowLabel) {
		this.isShowLabel = isShowLabel;
	}

	/**
     * Default constructor
     */
    public ContentDetailParam() {
    }

    /**
	* Arguments constructor
	*/
	public ContentDetailParam(Long id, int ordinalNumber, String title, int field, int size, Long companyId,
			Long serviceAdminId, boolean hasBox, boolean isShowLabel) {
                // Arguments map to fields in order. field and size are adjacent ints, so swapping
                // them at a call site compiles unnoticed.
                this.id = id;
				this.ordinalNumber = ordinalNumber;
				this.title = title;
				this.field = field;
				this.size = size;
				this.companyId = companyId;
				this.serviceAdminId = serviceAdminId;
				this.hasBox = hasBox;
				this.isShowLabel = isShowLabel;
	}

    
}
