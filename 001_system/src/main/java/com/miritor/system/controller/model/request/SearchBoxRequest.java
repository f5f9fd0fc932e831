package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * SearchBoxRequest model class.
 */
public class SearchBoxRequest {
    /**
     * Size ignores null, so a null label yields only the blank message. Length is counted in
     * UTF-16 chars, so 64 is the most allowed.
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;

    /**
     * Boxed, so a missing operation stays null. type, by contrast, falls back to 0.
     */
    private Integer operation;
    /**
     * The three lists are unconstrained: null, empty and duplicate entries all pass.
     */
    private List<Long> matchContentGroupIdList;
    private List<String> matchValue;
    private List<Integer> searchFields;
    /**
     * Primitive and unbounded, so an omitted type reads as 0.
     */
    private int type;

    /**
     * Only null fails here. Any non-null Boolean, false included, passes, so the 'empty' branch of
     * the message never shows.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Boolean isShowLabel;

    /**
     * Get label.
     *
     * @return
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get operation.
     *
     * @return
     */
    public Integer getOperation() {
        return operation;
    }

    /**
     * Get list of match content group id.
     *
     * @return
     */
    public List<Long> getMatchContentGroupIdList() {
        return matchContentGroupIdList;
    }

    /**
     * Get match value.
     *
     * @return
     */
    public List<String> getMatchValue() {
        return matchValue;
    }

    /**
     * Get search fields.
     *
     * @return
     */
    public List<Integer> getSearchFields() {
        return searchFields;
    }

    /**
     * Get type.
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * Get show Label.
     *
     * @return
     */
    public Boolean getIsShowLabel() {
        // The getter keeps the "is" prefix, so bean-style binding names this property isShowLabel.
        return isShowLabel;
    }

    /**
     * Set label.
     *
     * @param label
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Set operation.
     *
     * @param operation
     */
    public void setOperation(final Integer operation) {
        this.operation = operation;
    }

    /**
     * Set list of matchcontent group id.
     *
     * @param matchContentGroupIdList
     */
    public void setMatchContentGroupIdList(final List<Long> matchContentGroupIdList) {
        this.matchContentGroupIdList = matchContentGroupIdList;
    }

    /**
     * Set match value.
     *
     * @param matchValue
     */
    public void setMatchValue(final List<String> matchValue) {
        this.matchValue = matchValue;
    }

    /**
     * Set search fields.
     *
     * @param searchFields
     */
    public void setSearchFields(final List<Integer> searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * Set type.
     *
     * @param type
     */
    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Set isShowLabel.
     *
     * @param isShowLabel
     */
    public void setIsShowLabel(final Boolean isShowLabel) {
        this.isShowLabel = isShowLabel;
    }

    public SearchBoxRequest() {
    }

    /**
     * Constructor
     *
     * @param label
     * @param operation
     * @param matchContentGroupIdList
     * @param matchValue
     * @param searchFields
     * @param type
     * @param isShowLabel
     */
    public SearchBoxRequest(final String label, final Integer operation, final List<Long> matchContentGroupIdList, final List<String> matchValue, final List<Integer> searchFields, final int type, final Boolean isShowLabel) {
        this.label = label;
        this.operation = operation;
        this.matchContentGroupIdList = matchContentGroupIdList;
        this.matchValue = matchValue;
        this.searchFields = searchFields;
        this.type = type;
        this.isShowLabel = isShowLabel;
    }
}
