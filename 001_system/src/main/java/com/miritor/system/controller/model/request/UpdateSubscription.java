/*
 * Plain holder for a content group id, contract start and end strings, and an integer status, with
 * no validation.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class UpdateSubscription {

    private long contentGroupId;

    /**
     * Dates stay as strings here, so nothing in this class checks their format or order.
     */
    private String contractStart;

    private String contractEnd;

    private int status;
}
