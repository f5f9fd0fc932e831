package com.miritor.system.controller.model.reponse;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CompanyDomainReponse {
    private String name;
    private String domain;
    private String termsOfUser;
    private String disclosureDomain;
    private String disclosureTitle;
    private String patientGroupDomain;
    private String patientGroupTitle;
    private String copyright;

    /**
     * All eight parameters are Strings, so passing them in the wrong order still compiles and
     * silently swaps the fields.
     */
    public CompanyDomainReponse(String name, String domain, String termsOfUser, String disclosureDomain, String disclosureTitle, String patientGroupDomain, String patientGroupTitle, String copyright) {
        this.name = name;
        this.domain = domain;
        this.termsOfUser = termsOfUser;
        this.disclosureDomain = disclosureDomain;
        this.disclosureTitle = disclosureTitle;
        this.patientGroupDomain = patientGroupDomain;
        this.patientGroupTitle = patientGroupTitle;
        this.copyright = copyright;
    }

    /**
     * Leaves every field null.
     */
    public CompanyDomainReponse() {
    }
}
