package com.miritor.system.controller.model.request;

/**
 * SearchBoxTabRequest model class.
 */
public class SearchBoxTabRequest {
    /**
     * Boxed and unchecked, so a missing id stays null.
     */
    private Long searchBoxId;
    /**
     * size and ordinalNumber are primitives without bounds. An omitted value reads as 0 and
     * negatives are accepted.
     */
    private int size;
    private int ordinalNumber;

    /**
     * Get search box id.
     *
     * @return
     */
    public Long getSearchBoxId() {
        return searchBoxId;
    }

    /**
     * Get size.
     *
     * @return
     */
    public int getSize() {
        return size;
    }

    /**
     * Get ordinal number.
     *
     * @return
     */
    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    /**
     * Set search box id.
     *
     * @param searchBoxId
     */
    public void setSearchBoxId(final Long searchBoxId) {
        this.searchBoxId = searchBoxId;
    }

    /**
     * Set size.
     *
     * @param size
     */
    public void setSize(final int size) {
        this.size = size;
    }

    /**
     * Set ordinal number.
     *
     * @param ordinalNumber
     */
    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public SearchBoxTabRequest() {
    }

    /**
     * Constructor
     *
     * @param searchBoxId
     * @param size
     * @param ordinalNumber
     */
    public SearchBoxTabRequest(final Long searchBoxId, final int size, final int ordinalNumber) {
        // A null searchBoxId is stored as given.
        this.searchBoxId = searchBoxId;
        this.size = size;
        this.ordinalNumber = ordinalNumber;
    }
}
