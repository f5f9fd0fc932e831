/*
 * Plain holder linking a content group reference to start and end dates kept as strings, with a
 * flag for deletion; no validation rules apply.
 */
package com.miritor.system.controller.model.request;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class Subscription {
    private String contentGroupIdRef;
    private String startDate;
    private String endDate;
    private Boolean isDelete;
}
