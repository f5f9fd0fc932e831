/*
 * Links user groups to content groups and validates the input for those links. Each link tags the
 * content group's data to the group's staff through APIService and becomes a
 * UserGroupAndContentGroup row. A row can carry a contract period parsed with the yyyy/MM/dd
 * pattern, with the end passed through DateUtil.presetToEndOfDate. addUserGroupToContentGroup and
 * addSubscriptionForUserGroup save their rows, while addSubscription and updateSubscription only
 * append to a list that the caller passes in and gets back. The IP helpers check that a new
 * address or subnet overlaps no range stored on existing user groups, and return it in
 * network-address form.
 */
package com.miritor.system.helper;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.request.AddSubscription;
import com.miritor.system.controller.model.request.UpdateSubscription;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.UserGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.user_group_content_group.UserGroupAndContentGroupService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.net.util.SubnetUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserGroupAndContentGroupHelper {
    /**
     * One pattern is shared by every contract date string parsed in this class.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    @Autowired
    UserGroupAndContentGroupService userGroupAndContentGroupService;
    @Autowired
    private APIService apiService;
    @Autowired
    private ContentGroupService contentGroupService;

    /**
     * A row is built only for content groups whose tagging call returns true; these rows carry no
     * contract dates and no service admin id. All rows are saved in one call, including when the
     * list is empty.
     */
    public void addUserGroupToContentGroup(List<ContentGroup> contentGroupList, UserGroup userGroup, Company company) {
        List<UserGroupAndContentGroup> userGroupAndContentGroupList = new ArrayList<>();
        for (ContentGroup contentGroup : contentGroupList) {
            boolean addSuccess = apiService.tagNpDataToStaff(company.getApiKey(), contentGroup.getBeNPTagDataId(), userGroup.getStaffId());
            if (addSuccess) {
                UserGroupAndContentGroup userGroupAndContentGroup = new UserGroupAndContentGroup();
                userGroupAndContentGroup.setCompanyId(company.getId());
                userGroupAndContentGroup.setContentGroupId(contentGroup.getId());
                userGroupAndContentGroup.setUserGroupId(userGroup.getId());
                userGroupAndContentGroupList.add(userGroupAndContentGroup);
            }

        }

        userGroupAndContentGroupService.saveAndUpdateAll(userGroupAndContentGroupList);
    }

    /**
     * Each content group is matched to the first request with the same content group id. Groups
     * with no request are skipped, and requests for groups not in the list are ignored. Contract
     * dates are set only when both strings are non-blank after trimming, so a request with only
     * one date gets neither. The rows are saved, then returned.
     */
    public List<UserGroupAndContentGroup> addSubscriptionForUserGroup(List<ContentGroup> contentGroupList, UserGroup userGroup, Company company, Long serviceAdminId, List<AddSubscription> subscriptions) {
        List<UserGroupAndContentGroup> userGroupAndContentGroupList = new ArrayList<>();
        for (ContentGroup contentGroup : contentGroupList) {
            AddSubscription addSubscription = subscriptions.stream().filter(addSubscription1 -> contentGroup.getId().equals(addSubscription1.getContentGroupId())).findFirst().orElse(null);
            if (addSubscription == null) continue;
            UserGroupAndContentGroup userGroupAndContentGroup = new UserGroupAndContentGroup();
            if (addSubscription.getContractStart() != null && !(addSubscription.getContractStart().trim().isEmpty()) &&
                    addSubscription.getContractEnd() != null && !(addSubscription.getContractEnd().trim().isEmpty())) {
                Date _startTime = DateUtil.parseStringToDate(addSubscription.getContractStart().trim(), this.dateFormat);
                Date _endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(addSubscription.getContractEnd().trim(), this.dateFormat));
                userGroupAndContentGroup.setContractStart(_startTime);
                userGroupAndContentGroup.setContractEnd(_endTime);
            }

            boolean addSuccess = apiService.tagNpDataToStaff(company.getApiKey(), contentGroup.getBeNPTagDataId(), userGroup.getStaffId());
            userGroupAndContentGroup.setCompanyId(company.getId());
            userGroupAndContentGroup.setServiceAdminId(serviceAdminId);
            userGroupAndContentGroup.setContentGroupId(contentGroup.getId());
            userGroupAndContentGroup.setUserGroupId(userGroup.getId());
            userGroupAndContentGroupList.add(userGroupAndContentGroup);
        }

        userGroupAndContentGroupService.saveAndUpdateAll(userGroupAndContentGroupList);
        return userGroupAndContentGroupList;
    }

    /**
     * Accepts either a subnet in a form ValidatorUtil recognises or a plain address. A plain
     * address becomes a single-host /32 range, so both go through the same overlap check. Anything
     * else throws ERR_IP_ADDRESS_INVALID before any group is examined.
     */
    public String checkIpAddressExisted(String ipAddress, List<UserGroup> userGroupList) {
        boolean isIpSubnet = ValidatorUtil.isValidFormatIPSubnet(ipAddress);
        String newIpAddress;
        if (isIpSubnet) {
            newIpAddress = this.checkUserGroupExisted(ipAddress, userGroupList);
        } else {
            boolean isIpAddress = ValidatorUtil.isValidFormatIPAddress(ipAddress);
            if (!isIpAddress) {
                throw new ApplicationException(APIStatus.ERR_IP_ADDRESS_INVALID);
            }
            ipAddress = ipAddress + "/32";
            newIpAddress = this.checkUserGroupExisted(ipAddress, userGroupList);
        }

        return newIpAddress;
    }

    /**
     * Throws ERR_RANGE_IP_ADDRESS if the new range shares any address with any entry in any
     * group's comma-separated address list; otherwise it returns the range rewritten to its
     * network address.
     */
    private String checkUserGroupExisted(String ipAddress, List<UserGroup> userGroupList) {
        int subnet = ValidatorUtil.getSubnet(ipAddress);
        SubnetUtils newIpSubnet1 = new SubnetUtils(ipAddress);
        SubnetUtils.SubnetInfo newIpInfo1 = newIpSubnet1.getInfo();
        long newIpStart1 = this.toUnsignedAddress(newIpInfo1, newIpInfo1.getNetworkAddress());
        long newIpEnd1 = this.toUnsignedAddress(newIpInfo1, newIpInfo1.getBroadcastAddress());
        if (!userGroupList.isEmpty()) {
            for (UserGroup userGroup : userGroupList) {
                // Entries without a prefix are treated as single hosts by adding /32; entries that
                // already have one are parsed by SubnetUtils as given.
                String[] ipAddressList = userGroup.getIpAddress().split(",");

                for (String ipAddressExisted : ipAddressList) {
                    boolean isIpAddress = ValidatorUtil.isValidFormatIPAddress(ipAddressExisted);
                    if (isIpAddress) {
                        ipAddressExisted = ipAddressExisted + "/32";
                    }

                    SubnetUtils newIpSubnet2 = new SubnetUtils(ipAddressExisted);
                    SubnetUtils.SubnetInfo newIpInfo2 = newIpSubnet2.getInfo();
                    long newIpStart2 = this.toUnsignedAddress(newIpInfo2, newIpInfo2.getNetworkAddress());
                    long newIpEnd2 = this.toUnsignedAddress(newIpInfo2, newIpInfo2.getBroadcastAddress());
                    // Two ranges are disjoint only when one starts after the other ends. For
                    // example, unsigned ranges 10 to 20 and 15 to 30 fail both tests, so isIp is
                    // false and the method throws, while 10 to 20 and 21 to 30 pass. Sharing even
                    // a single address counts as overlap.
                    boolean isIp = newIpStart1 > newIpEnd2 || newIpStart2 > newIpEnd1;
                    if (!isIp) {
                        throw new ApplicationException(APIStatus.ERR_RANGE_IP_ADDRESS);
                    }
                }
            }
        }

        // The result replaces the host part of the input with the range's network address and
        // appends the value from ValidatorUtil.getSubnet, so a host address inside a /24 comes
        // back as that /24's network address followed by /24.
        ipAddress = newIpSubnet1.getInfo().getNetworkAddress() + "/" + subnet;
        return ipAddress;
    }

    /**
     * SubnetUtils returns the address as a signed int, so any address whose first octet is 128 or
     * more is negative. Masking with 0xFFFFFFFFL gives the unsigned value; for example, first
     * octet 200 with the rest zero becomes 3355443200. This keeps the range comparisons in address
     * order.
     */
    private long toUnsignedAddress(SubnetUtils.SubnetInfo info, String address) {
        return info.asInteger(address) & 0xFFFFFFFFL;
    }

    /**
     * The network and broadcast addresses are placed first, followed by whatever
     * SubnetInfo.getAllAddresses returns for the same subnet.
     */
    public List<String> getIpAddressList(SubnetUtils Subnet) {
        List<String> ipAddressList = new ArrayList<>();
        ipAddressList.add(Subnet.getInfo().getNetworkAddress());
        ipAddressList.add(Subnet.getInfo().getBroadcastAddress());
        ipAddressList.addAll(Arrays.asList(Subnet.getInfo().getAllAddresses()));
        return ipAddressList;
    }


    /**
     * Returns an empty list without any checks when the request list is null or empty. Otherwise
     * the content groups are fetched by distinct id for this company and service admin, and their
     * count must equal the number of requests. Three requests naming only two different groups
     * find at most two, so they fail with ERR_CONTENT_GROUP_NOT_FOUND, just as an unknown id does.
     */
    public List<ContentGroup> validateSubscription(List<AddSubscription> subscriptionList, Company company, Long serviceAdminId) {
        List<ContentGroup> contentGroupList = new ArrayList<>();

        if (subscriptionList != null && !subscriptionList.isEmpty()) {
            Date date = new Date();

            List<Long> contentGroupIds = subscriptionList.stream()
                    .map(AddSubscription::getContentGroupId)
                    .distinct().collect(Collectors.toList());

            contentGroupList = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds, company.getId(), serviceAdminId);
            if (contentGroupList.size() != subscriptionList.size()) {
                throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
            }

            for (AddSubscription addSubscription : subscriptionList) {
                // Start and end must be either both blank or both given, where blank means null or
                // only whitespace; exactly one given throws ERR_BAD_REQUEST.
                if ((addSubscription.getContractStart() != null && !(addSubscription.getContractStart().trim().isEmpty())
                        && (addSubscription.getContractEnd() == null || addSubscription.getContractEnd().trim().isEmpty())) ||
                        (addSubscription.getContractEnd() != null && !(addSubscription.getContractEnd().trim().isEmpty()) &&
                                (addSubscription.getContractStart() == null || addSubscription.getContractStart().trim().isEmpty()))) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart or ContractEnd is null");
                }

                // With both dates given, the start must not be after the end once the end has gone
                // through presetToEndOfDate.
                if (addSubscription.getContractStart() != null && !(addSubscription.getContractStart().trim().isEmpty())) {
                    Date startTime = DateUtil.parseStringToDate(addSubscription.getContractStart().trim(), this.dateFormat);
                    Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(addSubscription.getContractEnd().trim(), this.dateFormat));
                    if (startTime.after(endTime)) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, " ContractEnd must be after ContractStart");
                    }
                }
            }
        }
        return contentGroupList;
    }

    /**
     * Every content group is tagged first, and the call results are not checked. Rows are then
     * built from the requests themselves, taking the content group id from each request rather
     * than from contentGroupList. Contract dates are set only when both strings are non-null and
     * non-empty. The rows are appended to the caller's list and returned without being saved.
     */
    public List<UserGroupAndContentGroup> addSubscription(List<UpdateSubscription> addSubscriptions, List<ContentGroup> contentGroupList, UserGroup userGroup, Company company, Long serviceAdminId, List<UserGroupAndContentGroup> userGroupAndContentGroupList) {
        for (ContentGroup contentGroup : contentGroupList) {
            apiService.tagNpDataToStaff(company.getApiKey(), contentGroup.getBeNPTagDataId(), userGroup.getStaffId());
        }

        for (UpdateSubscription addSubscription : addSubscriptions) {
            Date contractStart = null;
            Date contractEnd = null;
            if (addSubscription.getContractStart() != null && addSubscription.getContractEnd() != null && !addSubscription.getContractStart().isEmpty() && !addSubscription.getContractEnd().isEmpty()) {
                contractStart = DateUtil.parseStringToDate(addSubscription.getContractStart().trim(), this.dateFormat);
                contractEnd = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(addSubscription.getContractEnd().trim(), this.dateFormat));
            }
            UserGroupAndContentGroup userGroupAndContentGroup = new UserGroupAndContentGroup();
            userGroupAndContentGroup.setCompanyId(company.getId());
            userGroupAndContentGroup.setServiceAdminId(serviceAdminId);
            userGroupAndContentGroup.setContentGroupId(addSubscription.getContentGroupId());
            userGroupAndContentGroup.setUserGroupId(userGroup.getId());
            if (contractStart != null) {
                userGroupAndContentGroup.setContractStart(contractStart);
                userGroupAndContentGroup.setContractEnd(contractEnd);
            }
            userGroupAndContentGroupList.add(userGroupAndContentGroup);
        }
        return userGroupAndContentGroupList;
    }

    /**
     * Applies each request to every existing row with the same content group id and appends that
     * row, unsaved, to the output list. A null date leaves the stored value as it is, an empty
     * string clears it, and anything else is parsed, so a caller can change one date alone.
     */
    public List<UserGroupAndContentGroup> updateSubscription(List<UpdateSubscription> updateSubscriptions, List<UserGroupAndContentGroup> userGroupAndContentGroups, List<UserGroupAndContentGroup> userGroupAndContentGroupList) {
        userGroupAndContentGroups.forEach(userGroupAndContentGroup -> {
            updateSubscriptions.forEach(updateSubscription -> {
                if (userGroupAndContentGroup.getContentGroupId().equals(updateSubscription.getContentGroupId())) {
                    if (updateSubscription.getContractStart() != null) {
                        if (updateSubscription.getContractStart().isEmpty()) {
                            userGroupAndContentGroup.setContractStart(null);
                        } else {
                            Date startTime = DateUtil.parseStringToDate(updateSubscription.getContractStart().trim(), this.dateFormat);
                            userGroupAndContentGroup.setContractStart(startTime);
                        }
                    }

                    if (updateSubscription.getContractEnd() != null) {
                        if (updateSubscription.getContractEnd().isEmpty()) {
                            userGroupAndContentGroup.setContractEnd(null);
                        } else {
                            Date endTime = DateUtil.presetToEndOfDate(DateUtil.parseStringToDate(updateSubscription.getContractEnd().trim(), this.dateFormat));
                            userGroupAndContentGroup.setContractEnd(endTime);
                        }
                    }

                    // The check runs on the merged row, so clearing only the end while a start is
                    // stored throws. The fields are already changed when it throws, so rows
                    // handled before the failure stay modified in memory.
                    if ((userGroupAndContentGroup.getContractStart() == null && userGroupAndContentGroup.getContractEnd() != null) ||
                            (userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() == null)) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart or ContractEnd is null");
                    }

                    if (userGroupAndContentGroup.getContractStart() != null && userGroupAndContentGroup.getContractEnd() != null && userGroupAndContentGroup.getContractStart().after(userGroupAndContentGroup.getContractEnd())) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "ContractStart must be after ContractEnd");
                    }
                    userGroupAndContentGroupList.add(userGroupAndContentGroup);
                }
            });
        });
        return userGroupAndContentGroupList;
    }
}
