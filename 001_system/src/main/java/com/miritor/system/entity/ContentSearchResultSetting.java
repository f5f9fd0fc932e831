/*
 * Maps one row of content_search_result_setting, which holds display options for search results of
 * one company and service admin. The options are a status, colors, sizes, a button position, a
 * font size, a layout detail type, a favourite button position, a series parameter, and sidebar
 * and pop-up flags. Hibernate reads and writes the fields directly, while the accessors and the
 * sixteen-argument constructor copy values without checks. Dynamic insert sends only non-null
 * columns, and dynamic update sends only changed columns. The columnDefinition text is used only
 * when Hibernate generates the schema. Primitive fields are always sent, so a new row gets their
 * Java values rather than those schema defaults.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.ButtonFavouritePosition;
import com.miritor.system.common.enumManage.ContentLayoutDetailType;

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

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_search_result_setting")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ContentSearchResultSetting extends AuditableDomain implements Serializable {

    /**
     * The database assigns this key on insert; it is null on a new instance until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * company ID
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * service_admin ID
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * trạng thái
     */
    @Column(name = "status", nullable = false)
    private int status;

    /**
     * màu của viền
     */
    @Column(name = "border_color")
    private String borderColor;

    /**
     * màu của nền
     */
    @Column(name = "background_color")
    private String backgroundColor;

    /**
     * chiều rộng
     */
    @Column(name = "width")
    private Integer width;

    /**
     * chiều dài
     */
    @Column(name = "height")
    private Integer height;

    /**
     * vị trí nút
     */
    @Column(name = "button_Position")
    private Integer buttonPosition;

    /**
     * màu chữ
     */
    @Column(name = "color")
    private String color;

    /**
     * font-size
     */
    @Column(name = "font_size")
    private Integer fontSize;

    /**
     * Type Content Layout Detail
     */
    @Column(name = "content_layout_detail", nullable = false, columnDefinition = "varchar(100) default 'SIMPLE' ")
    @Enumerated(EnumType.STRING)
    private ContentLayoutDetailType contentLayoutDetail;

    /**
     * Type Button add to favourite position
     */
    @Column(name = "button_favourite_position", nullable = false, columnDefinition = "varchar(100) default 'INFORMATION' ")
    @Enumerated(EnumType.STRING)
    private ButtonFavouritePosition buttonFavouritePosition;

    /**
     * Tham số xử lý content đi kèm nhau
     */
    @Column(name = "param_series_content", nullable = false, columnDefinition = "integer default 1")
    private int paramSeriesContent;

    /**
     * Có hiện sidebar ko
     */
    @Column(name = "is_show_sidebar", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isShowSidebar;

    /**
     * Có hiện pop up khi mở ko
     */
    @Column(name = "is_show_pop_up", columnDefinition = "tinyint(1) default 0")
    private boolean isShowPopUp;

    /**
     * getters
     *
     * @return
     */
    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    /**
     * Status is a plain int whose values are not defined in this class, and an unset status is
     * written as 0.
     */
    public int getStatus() {
        return status;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Width, height, button position and font size are Integer values that may be null. A null one
     * is left out of an insert under dynamic insert, so callers must handle null when reading
     * them.
     */
    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * The mapped column name keeps its mixed-case spelling button_Position.
     */
    public Integer getButtonPosition() {
        return buttonPosition;
    }

    public String getColor() {
        return color;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    /**
     * The value is stored as the enum constant's name, so renaming a constant makes existing rows
     * with the old name fail to load. The schema default is the text SIMPLE, which must match a
     * constant name for such rows to be read back.
     */
    public ContentLayoutDetailType getContentLayoutDetail() {
        return contentLayoutDetail;
    }

    /**
     * This uses the same name-based string storage as the layout type, with a schema default of
     * INFORMATION. A null value is left out of the insert, so the row gets the database default
     * only if the schema carries one.
     */
    public ButtonFavouritePosition getButtonFavouritePosition() {
        return buttonFavouritePosition;
    }

    /**
     * This is a primitive int, so a new instance writes 0 unless the value is set, and the schema
     * default of 1 is not used.
     */
    public int getParamSeriesContent() {
        return paramSeriesContent;
    }

    /**
     * Likewise, a new instance writes false unless setShowSidebar(true) is called, because the
     * primitive is always sent and the schema default of 1 never takes effect through this entity.
     */
    public boolean isShowSidebar() {
        return isShowSidebar;
    }

    /**
     * The pop-up flag is always sent on insert, and its Java default of false agrees with the
     * schema default of 0.
     */
    public boolean isShowPopUp() {
        return isShowPopUp;
    }

    /**
     * setters
     *
     * @param id
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setBorderColor(final String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setWidth(final Integer width) {
        this.width = width;
    }

    public void setHeight(final Integer height) {
        this.height = height;
    }

    public void setButtonPosition(final Integer buttonPosition) {
        this.buttonPosition = buttonPosition;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setContentLayoutDetail(final ContentLayoutDetailType contentLayoutDetail) {
        this.contentLayoutDetail = contentLayoutDetail;
    }

    public void setButtonFavouritePosition(final ButtonFavouritePosition buttonFavouritePosition) {
        this.buttonFavouritePosition = buttonFavouritePosition;
    }

    public void setParamSeriesContent(final int paramSeriesContent) {
        this.paramSeriesContent = paramSeriesContent;
    }

    public void setShowSidebar(final boolean isShowSidebar) {
        this.isShowSidebar = isShowSidebar;
    }

    public void setShowPopUp(final boolean isShowPopUp) {
        this.isShowPopUp = isShowPopUp;
    }

    /**
     * JPA uses this no-argument constructor when loading rows; every field keeps its Java default
     * (null, 0 or false) until it is set.
     */
    public ContentSearchResultSetting() {
        // constructor
    }

    /**
     * constructor
     *
     * @param id
     * @param companyId
     * @param serviceAdminId
     * @param status
     * @param borderColor
     * @param backgroundColor
     * @param width
     * @param height
     * @param buttonPosition
     * @param color
     * @param fontSize
     * @param contentLayoutDetail
     * @param buttonFavouritePosition
     * @param paramSeriesContent
     * @param isShowSidebar
     * @param isShowPopUp
     */
    public ContentSearchResultSetting(Long id, Long companyId, Long serviceAdminId, int status, String borderColor,
                                      String backgroundColor, Integer width, Integer height, Integer buttonPosition, String color,
                                      Integer fontSize, ContentLayoutDetailType contentLayoutDetail,
                                      ButtonFavouritePosition buttonFavouritePosition, int paramSeriesContent, boolean isShowSidebar,
                                      boolean isShowPopUp) {
        // Copies all sixteen values as given. A null id, null enum or null company or service
        // admin id is not rejected here, even though several of those columns are declared NOT
        // NULL.
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.status = status;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.width = width;
        this.height = height;
        this.buttonPosition = buttonPosition;
        this.color = color;
        this.fontSize = fontSize;
        this.contentLayoutDetail = contentLayoutDetail;
        this.buttonFavouritePosition = buttonFavouritePosition;
        this.paramSeriesContent = paramSeriesContent;
        this.isShowSidebar = isShowSidebar;
        this.isShowPopUp = isShowPopUp;
    }

}
