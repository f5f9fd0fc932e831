/*
 * Carries one full-text search hit as a JSON bean, with content metadata, five generic string
 * slots, a nested content group and the caller's view, favorite, free and registered flags.
 * Jackson builds the JSON from the getters, so a property's name comes from its accessor. The
 * three Boolean flags are the only fields left out of the JSON when they are null. All others
 * follow the mapper's own null handling. Instances come either from the no-argument constructor
 * followed by setters, or from the positional constructor.
 */
package com.miritor.system.bookend.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;

public class FullTextSearchResponse {

    private String beContentsId;
    private String id;
    private String author;
    private String title;
    private String keywords;
    private String toc;
    private String description;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String distributorName;
    /**
     * A primitive int, so it reads 0 when never set, whereas type below stays null until assigned.
     */
    private int printableContent;
    /**
     * The getter isView() and setter setView(...) follow the boolean bean pattern, so Jackson
     * names this property "view", not "isView".
     */
    private boolean isView;
    /**
     * NON_NULL drops the key entirely when the value is null, so these wrapper Booleans have three
     * states: true, false, or absent from the JSON. Jackson ties the annotation to the property by
     * matching this field name to getIsFavorite, so renaming only one of them detaches it.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean isFavorite;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean isFree;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean isRegistered;
    /**
     * Serialized as a nested object through its own getters, or written as null when unset.
     */
    private ContentGroupResponse contentGroupResponse;
    private Integer type;

    public String getBeContentsId() {
        return beContentsId;
    }
    public String getId() {
        return id;
    }
    public String getAuthor() {
        return author;
    }
    public String getTitle() {
        return title;
    }
    public String getKeywords() {
        return keywords;
    }
    public String getToc() {
        return toc;
    }
    public String getDescription() {
        return description;
    }
    public String getParam1() {
        return param1;
    }
    public String getParam2() {
        return param2;
    }
    public String getParam3() {
        return param3;
    }
    public String getParam4() {
        return param4;
    }
    public String getParam5() {
        return param5;
    }
    public String getDistributorName() {
        return distributorName;
    }
    public int getPrintableContent() {
        return printableContent;
    }
    /**
     * A boolean "is" getter, so the JSON key becomes "view". The other flags use getIs... and keep
     * the "is" prefix in their keys.
     */
    public boolean isView() {
        return isView;
    }
    public Boolean getIsFavorite() {
        return isFavorite;
    }
    public Boolean getIsFree() {
        return isFree;
    }
    public Boolean getIsRegistered() {
        return isRegistered;
    }
    public ContentGroupResponse getContentGroupResponse() {
        return contentGroupResponse;
    }
    public Integer getType() {
        return type;
    }
    public void setBeContentsId(final String beContentsId) {
        this.beContentsId = beContentsId;
    }
    public void setId(final String id) {
        this.id = id;
    }
    public void setAuthor(final String author) {
        this.author = author;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }
    public void setToc(final String toc) {
        this.toc = toc;
    }
    public void setDescription(final String description) {
        this.description = description;
    }
    public void setParam1(final String param1) {
        this.param1 = param1;
    }
    public void setParam2(final String param2) {
        this.param2 = param2;
    }
    public void setParam3(final String param3) {
        this.param3 = param3;
    }
    public void setParam4(final String param4) {
        this.param4 = param4;
    }
    public void setParam5(final String param5) {
        this.param5 = param5;
    }
    public void setDistributorName(final String distributorName) {
        this.distributorName = distributorName;
    }
    public void setPrintableContent(final int printableContent) {
        this.printableContent = printableContent;
    }
    public void setView(final boolean isView) {
        this.isView = isView;
    }
    public void setIsFavorite(final Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
    public void setIsFree(final Boolean isFree) {
        this.isFree = isFree;
    }
    public void setIsRegistered(final Boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
    public void setContentGroupResponse(final ContentGroupResponse contentGroupResponse) {
        this.contentGroupResponse = contentGroupResponse;
    }
    public void setType(final Integer type) {
        this.type = type;
    }
    /**
     * Needed for Jackson deserialization, which creates the object first and then fills it through
     * the setters.
     */
    public FullTextSearchResponse() {
    }
    /**
     * Parameters follow the field declaration order. Many neighbouring arguments are Strings, so
     * swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public FullTextSearchResponse(final String beContentsId, final String id, final String author, final String title, final String keywords,
            final String toc, final String description, final String param1, final String param2, final String param3, final String param4,
            final String param5, final String distributorName, final int printableContent, final boolean isView, final Boolean isFavorite,
            final Boolean isFree, final Boolean isRegistered, final ContentGroupResponse contentGroupResponse, final Integer type) {
        // Calls Object's constructor, which the compiler would insert anyway. It has no other
        // effect.
        super();
        this.beContentsId = beContentsId;
        this.id = id;
        this.author = author;
        this.title = title;
        this.keywords = keywords;
        this.toc = toc;
        this.description = description;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.distributorName = distributorName;
        this.printableContent = printableContent;
        this.isView = isView;
        this.isFavorite = isFavorite;
        this.isFree = isFree;
        this.isRegistered = isRegistered;
        this.contentGroupResponse = contentGroupResponse;
        this.type = type;
    }

}
