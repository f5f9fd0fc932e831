/*
 * Holds an API key and a website host as two plain strings. The setter and the two-argument
 * constructor take a parameter named aPIKey, which differs from the field APIKey, so they assign
 * the field without needing "this".
 */
package com.miritor.system.bookend.api.model;

public class getStaff {
    private String APIKey;
    private String webSiteHost;
    public String getAPIKey() {
        return APIKey;
    }

    public String getWebSiteHost() {
        return webSiteHost;
    }

    public void setAPIKey(final String aPIKey) {
        APIKey = aPIKey;
    }

    public void setWebSiteHost(final String webSiteHost) {
        this.webSiteHost = webSiteHost;
    }
    
    public getStaff() {
    }

    public getStaff(final String aPIKey, final String webSiteHost) {
        super();
        APIKey = aPIKey;
        this.webSiteHost = webSiteHost;
    }

    
}
