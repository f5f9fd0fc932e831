/*
 * Builds an unsaved Hashtag with a generated UUID, the trimmed value, the current time in UTC, and
 * the given ordinal and tenant ids. A null value throws on trim.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.CommonUtil;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.Hashtag;

import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class HashTagHelper {
    public Hashtag createHashTag(String value, int ordinalNumber, Long companyId, Long serviceAdminId) {
        Hashtag hashtag = new Hashtag();
        hashtag.setId(CommonUtil.generateUUID());
        hashtag.setValue(value.trim());
        hashtag.setOrdinalNumber(ordinalNumber);
        hashtag.setCreatedDate(DateUtil.convertToUTC(new Date()));
        hashtag.setCompanyId(companyId);
        hashtag.setServiceAdminId(serviceAdminId);
        return hashtag;
    }

}
