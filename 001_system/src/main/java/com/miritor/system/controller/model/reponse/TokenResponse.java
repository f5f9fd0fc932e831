/*
 * Presents a viewer one-time token to API callers, together with the content it unlocks and the
 * watermark to draw. The main constructor reads every token attribute from a BeOneTimeToken and
 * stores it under local names. The owner id is turned into text along the way. The Content entity
 * and WatermarkResponse are attached as given. Timestamps and expiry stay as the strings the token
 * supplies, with no parsing here.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.bookend.api.model.BeOneTimeToken;
import com.miritor.system.entity.Content;

import java.util.Map;

public class TokenResponse {
    private String tokenId;
    private String contentId;
    private Map<String, String> viewerSetting;
    private String accessed;
    private String licenseSettingId;
    private String ownerId;
    private int tokenType;
    private int numOfAccess;
    private String expiryDate;
    private String updated;
    private String created;
    private Content contentInfo;
    private WatermarkResponse watermark;

    /**
     * Reads every token field at once, so token must be non-null or a NullPointerException is
     * thrown. content and watermark are stored as given and may be null.
     */
    public TokenResponse(BeOneTimeToken token, Content content, WatermarkResponse watermark) {
        this.tokenId = token.getTokenID();
        this.contentId = token.getContentsID();
        // The viewer settings map is shared by reference with the token, not copied, so changes to
        // either one are visible in both.
        this.viewerSetting = token.getViewerSetting();
        this.accessed = token.getAccessed();
        this.licenseSettingId = token.getLicenseSettingId();
        // String.valueOf turns whatever the token returns for the owner into text, so the response
        // always carries the owner id as a string.
        this.ownerId = String.valueOf(token.getOwnerID());
        this.tokenType = token.getTokenType();
        this.numOfAccess = token.getNumOfAccess();
        // Expiry, updated and created times are copied as raw strings, so their format is whatever
        // the token supplies.
        this.expiryDate = token.getExpiryDate();
        this.updated = token.getUpdated();
        this.created = token.getCreated();
        this.contentInfo = content;
        this.watermark = watermark;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getContentId() {
        return contentId;
    }

    public Map<String, String> getViewerSetting() {
        return viewerSetting;
    }

    public String getAccessed() {
        return accessed;
    }

    public String getLicenseSettingId() {
        return licenseSettingId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getTokenType() {
        return tokenType;
    }

    public int getNumOfAccess() {
        return numOfAccess;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getUpdated() {
        return updated;
    }

    public String getCreated() {
        return created;
    }

    public Content getContentInfo() {
        return contentInfo;
    }

    public WatermarkResponse getWatermark() {
        return watermark;
    }

    public void setTokenId(final String tokenId) {
        this.tokenId = tokenId;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public void setViewerSetting(final Map<String, String> viewerSetting) {
        this.viewerSetting = viewerSetting;
    }

    public void setAccessed(final String accessed) {
        this.accessed = accessed;
    }

    public void setLicenseSettingId(final String licenseSettingId) {
        this.licenseSettingId = licenseSettingId;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTokenType(final int tokenType) {
        this.tokenType = tokenType;
    }

    public void setNumOfAccess(final int numOfAccess) {
        this.numOfAccess = numOfAccess;
    }

    public void setExpiryDate(final String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setUpdated(final String updated) {
        this.updated = updated;
    }

    public void setCreated(final String created) {
        this.created = created;
    }

    public void setContentInfo(final Content contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setWatermark(final WatermarkResponse watermark) {
        this.watermark = watermark;
    }

    public TokenResponse() {
    }

    /**
     * Assigns every argument unchanged. Unlike the token constructor, ownerId must already be a
     * string here, and no conversion is applied.
     */
    public TokenResponse(final String tokenId, final String contentId, final Map<String, String> viewerSetting,
        final String accessed, final String licenseSettingId, final String ownerId, final int tokenType,
        final int numOfAccess, final String expiryDate, final String updated, final String created,
        final Content contentInfo, final WatermarkResponse watermark) {
        this.tokenId = tokenId;
        this.contentId = contentId;
        this.viewerSetting = viewerSetting;
        this.accessed = accessed;
        this.licenseSettingId = licenseSettingId;
        this.ownerId = ownerId;
        this.tokenType = tokenType;
        this.numOfAccess = numOfAccess;
        this.expiryDate = expiryDate;
        this.updated = updated;
        this.created = created;
        this.contentInfo = contentInfo;
        this.watermark = watermark;
    }
}
