/*
 * Turns a Content entity into the JSON shape sent to clients. Each constructor copies a different
 * slice of the entity, plus groups or flags supplied by the caller, into flat fields that Jackson
 * serializes through Lombok-generated getters. Callers pick the constructor that matches the view
 * they serve, then may call setViewUrl to add the view-URL fields from a ContentServiceAdmin link.
 * Fields a constructor does not touch keep Java defaults, so primitives come out as 0 or false and
 * objects as null unless a NON_NULL rule drops them.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ReferrerLink;
import com.miritor.system.entity.ServiceAdmin;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ContentResponse {

    private String id;

    private String name;

    private String fileName;

    private String extensionType;

    private int encode;

    private Long companyId;

    private String title;

    private String author;

    private String beContentsId;

    private String keywords;

    private String distributorName;

    private String description;

    private String toc;

    private String param1;

    private String param2;

    private String param3;

    private String param4;

    private String param5;

    private int status;

    /**
     * Lombok names this getter isView(), so Jackson takes the JSON key from that getter rather
     * than from the field, whereas the watermark flag below pins its key explicitly.
     */
    private boolean isView;

    private int printableContent;

    @JsonProperty("is_enable_watermark")
    private boolean isEnableWatermark;

    /**
     * Boxed so it can be null; only the favorite/type constructor sets it, and otherwise the key
     * is omitted from the output.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Integer type;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Boolean isFavorite;

    /**
     * Dates are written as text in this pattern, using the time zone the mapper is configured
     * with.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;

    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Boolean isSubscriptionPlan;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<ContentGroup> contentGroups;

    /**
     * Not marked NON_NULL, so when the favorite/type constructor is not used this null key follows
     * the global inclusion setting.
     */
    @JsonProperty("is_registered")
    private Boolean isRegistered;

    //cac truong cho phan view url
    @JsonProperty("is_enable_url")
    private Boolean isEnableUrl;
    /**
     * This field and the ones around it under the view-URL note stay unset until setViewUrl is
     * called.
     */
    private String tokenId;

    @JsonProperty("is_enable_detail")
    private Boolean isEnableDetail;
    private String detailId;

    private String contentIdApp;

    //cac truong cho content detail
    private List<ServiceAdmin> serviceAdmins;
    private List<ReferrerLink> referrerLinks;
    private Boolean isFree;
    /**
     * Primitive, so every constructor except the two-argument count one leaves it at 0.
     */
    private long totalNumberFavourite;
    private Date publishDate;


    /**
     * Group-list view that stores the caller's list reference as passed; contentIdApp is not set
     * here.
     */
    public ContentResponse(Content content, List<ContentGroup> contentGroups) {
        id = content.getId();
        name = content.getName();
        fileName = content.getFileName();
        extensionType = content.getExtensionType();
        encode = content.getEncode();
        companyId = content.getCompanyId();
        title = content.getTitle();
        author = content.getAuthor();
        beContentsId = content.getBeContentsId();
        keywords = content.getKeywords();
        distributorName = content.getDistributorName();
        description = content.getDescription();
        toc = content.getToc();
        param1 = content.getParam1();
        param2 = content.getParam2();
        param3 = content.getParam3();
        param4 = content.getParam4();
        param5 = content.getParam5();
        status = content.getStatus();
        isView = content.isView();
        printableContent = content.getPrintableContent();
        isEnableWatermark = content.isEnableWatermark();
        createdDate = content.getCreatedDate();
        updatedDate = content.getUpdatedDate();
        this.contentGroups = contentGroups;
        this.publishDate = content.getPublishDate();
    }

    /**
     * Same Content fields as the group-list view plus contentIdApp, with no groups attached.
     */
    public ContentResponse(Content content) {
        id = content.getId();
        name = content.getName();
        fileName = content.getFileName();
        extensionType = content.getExtensionType();
        encode = content.getEncode();
        companyId = content.getCompanyId();
        title = content.getTitle();
        author = content.getAuthor();
        beContentsId = content.getBeContentsId();
        keywords = content.getKeywords();
        distributorName = content.getDistributorName();
        description = content.getDescription();
        toc = content.getToc();
        param1 = content.getParam1();
        param2 = content.getParam2();
        param3 = content.getParam3();
        param4 = content.getParam4();
        param5 = content.getParam5();
        status = content.getStatus();
        printableContent = content.getPrintableContent();
        isView = content.isView();
        createdDate = content.getCreatedDate();
        updatedDate = content.getUpdatedDate();
        isEnableWatermark = content.isEnableWatermark();
        this.contentIdApp = content.getContentIdApp();
        this.publishDate = content.getPublishDate();
    }

    /**
     * Favourite-count row in which only id and the count are set, so every other field holds its
     * default.
     */
    public ContentResponse(String contentId, long totalNumberFavourite) {
        this.id = contentId;
        this.totalNumberFavourite = totalNumberFavourite;
    }

    /**
     * Per-user view that adds the caller's favorite, type, subscription-plan and registration
     * flags; isEnableWatermark and contentIdApp are not copied, so the watermark flag reads false.
     */
    public ContentResponse(Content content, Boolean isFavorite, Integer type, Boolean isSubscriptionPlan,
                           Boolean isRegistered) {
        this.type = type;
        this.isFavorite = isFavorite;
        id = content.getId();
        name = content.getName();
        fileName = content.getFileName();
        extensionType = content.getExtensionType();
        encode = content.getEncode();
        companyId = content.getCompanyId();
        title = content.getTitle();
        author = content.getAuthor();
        beContentsId = content.getBeContentsId();
        keywords = content.getKeywords();
        distributorName = content.getDistributorName();
        description = content.getDescription();
        toc = content.getToc();
        param1 = content.getParam1();
        param2 = content.getParam2();
        param3 = content.getParam3();
        param4 = content.getParam4();
        param5 = content.getParam5();
        status = content.getStatus();
        printableContent = content.getPrintableContent();
        isView = content.isView();
        createdDate = content.getCreatedDate();
        updatedDate = content.getUpdatedDate();
        this.isSubscriptionPlan = isSubscriptionPlan;
        this.isRegistered = isRegistered;
        this.publishDate = content.getPublishDate();
    }

    /**
     * No constructor sets these four fields, so call this after construction; a null argument
     * throws NullPointerException.
     */
    public void setViewUrl(ContentServiceAdmin contentServiceAdmin) {
        isEnableUrl = contentServiceAdmin.isEnableUrl();
        tokenId = contentServiceAdmin.getTokenId();
        isEnableDetail = contentServiceAdmin.isEnableDetail();
        detailId = contentServiceAdmin.getDetailId();
    }

}
