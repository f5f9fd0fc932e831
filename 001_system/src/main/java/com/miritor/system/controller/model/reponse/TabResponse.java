/*
 * Holds one tab's display order, title, search-field text and size as a plain mutable value with
 * getters and setters.
 */
package com.miritor.system.controller.model.reponse;

public class TabResponse {
    private int orderNumber;
    private String title;
    private String searchFields;
    private int size;

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getSearchFields() {
        return searchFields;
    }

    public int getSize() {
        return size;
    }

    public void setOrderNumber(final int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setSearchFields(final String searchFields) {
        this.searchFields = searchFields;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public TabResponse() {
    }

    /**
     * Stores the four values as given. searchFields is kept as a single string and is not parsed
     * or split here.
     */
    public TabResponse(final int orderNumber, final String title, final String searchFields, final int size) {
        this.orderNumber = orderNumber;
        this.title = title;
        this.searchFields = searchFields;
        this.size = size;
    }
}
