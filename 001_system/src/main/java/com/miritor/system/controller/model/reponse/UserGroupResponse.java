/*
 * Builds the JSON view of a user group. The main constructor copies the group's fields and adds an
 * IP list, two content-group lists and a user count supplied by the caller, while the second
 * constructor fills only the name and reference code. Lombok supplies the accessors, and Jackson
 * annotations shape the output: the staff password is never written, the audit timestamps become
 * strings and null content lists are left out.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.UserGroup;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserGroupResponse {
    private Long id;
    private Long companyId;
    private String name;
    private int maxUser;
    private int session;
    private List<String> ipAddress;
    private int status;
    private int optionLogin;

    private String staffId;
    private String staffRoleId;
    private String staffLoginId;
    /**
     * The constructor copies this value in, but Jackson skips it when writing JSON.
     */
    @JsonIgnore
    private String staffPassword;
    private String staffApiKey;
    /**
     * Lombok names this getter isDefault(), so Jackson writes the key as "default"; isAutoLogin
     * likewise becomes "autoLogin".
     */
    private boolean isDefault;
    private Integer numberUser;
    private boolean isAutoLogin;
    private int expiryPeriodNumber;
    private int loginType;
    private Date contractStart;
    private Date contractEnd;
    private String refCode;
    /**
     * Written as a string in this pattern; contractStart and contractEnd have no such annotation
     * and use the mapper's default date form.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date createdDate;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy/MM/dd HH:mm:ss")
    private Date updatedDate;

    /**
     * NON_NULL drops the key only when the list is null; an empty list is still written as [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ContentGroup> contentGroups;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ContentGroupRe> contentGroupList;

    /**
     * The caller's lists are stored by reference, so later changes to them show up in this
     * response, and numberUser is taken as given rather than derived from the group.
     */
    public UserGroupResponse(UserGroup userGroup, List<String> ipAddressList,
                             List<ContentGroup> contentGroups, List<ContentGroupRe> contentGroupList, Integer numberUser) {
        this.id = userGroup.getId();
        this.companyId = userGroup.getCompanyId();
        this.name = userGroup.getName();
        this.maxUser = userGroup.getMaxUser();
        this.session = userGroup.getSession();
        this.ipAddress = ipAddressList;
        this.status = userGroup.getStatus();
        this.optionLogin = userGroup.getOptionLogin();

        this.staffId = userGroup.getStaffId();
        this.staffRoleId = userGroup.getStaffRoleId();
        this.staffLoginId = userGroup.getStaffLoginId();
        this.staffPassword = userGroup.getStaffPassword();
        this.staffApiKey = userGroup.getStaffApiKey();
        this.isDefault = userGroup.isDefault();

        this.loginType = userGroup.getLoginType();
        this.contractStart = userGroup.getContractStart();
        this.contractEnd = userGroup.getContractEnd();
        this.isAutoLogin = userGroup.isAutoLogin();

        this.createdDate = userGroup.getCreatedDate();
        this.updatedDate = userGroup.getUpdatedDate();

        this.numberUser = numberUser;

        this.refCode = userGroup.getRefCode();

        this.expiryPeriodNumber = userGroup.getExpiryPeriodNumber();

        this.contentGroups = contentGroups;
        this.contentGroupList = contentGroupList;
    }

    /**
     * Only name and refCode are set here; the ints stay 0 and the booleans false, numberUser and
     * the other objects stay null, and both content lists drop out of the JSON.
     */
    public UserGroupResponse(UserGroup userGroup) {
        this.name = userGroup.getName();
        this.refCode = userGroup.getRefCode();
    }


}
