package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * SearchBoxUpdate model class.
 */
public class SearchBoxUpdate {
    /**
     * Unlike SearchBoxRequest, there is no blank check. A null, empty or whitespace-only label
     * passes as long as it stays within 64 chars.
     */
    @Size(max = 64, message = "Maximum length of {fieldName} is {max} characters")
    private String label;
    /**
     * Every field is boxed or a list, so each may be null. An absent value stays distinct from an
     * empty list, from 0 or from false.
     */
    private List<Long> matchContentGroupIdList;
    private List<String> matchValue;
    /**
     * Boxed, so null is possible. The getter and setter docs call it "operator", but the field
     * holds the operation.
     */
    private Integer operation;
    private List<Integer> searchFields;
    /**
     * Unlike SearchBoxRequest, null is accepted here.
     */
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
     * Get operator.
     *
     * @return
     */
    public Integer getOperation() {
        return operation;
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
     * Get show label.
     *
     * @return
     */
    public Boolean getIsShowLabel() {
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
     * Set list of match content group id.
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
     * Set operator.
     *
     * @param operation
     */
    public void setOperation(final Integer operation) {
        this.operation = operation;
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
     * Set isShowLabel.
     *
     * @param isShowLabel
     */
    public void setIsShowLabel(final Boolean isShowLabel) {
        this.isShowLabel = isShowLabel;
    }

    public SearchBoxUpdate() {
    }

    /**
     * Constructor
     *
     * @param label
     * @param matchContentGroupIdList
     * @param matchValue
     * @param operation
     * @param searchFields
     * @param isShowLabel
     */
    public SearchBoxUpdate(final String label, final List<Long> matchContentGroupIdList, final List<String> matchValue, final Integer operation, final List<Integer> searchFields, final Boolean isShowLabel) {
        // Lists are stored as given, so callers share them with this object.
        this.label = label;
        this.matchContentGroupIdList = matchContentGroupIdList;
        this.matchValue = matchValue;
        this.operation = operation;
        this.searchFields = searchFields;
        this.isShowLabel = isShowLabel;
    }
}
