/*
 * Request body with a content group id and contract start and end, kept as unparsed strings
 * without validation.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AddSubscription {
    /**
     * A primitive long, so it is 0 when omitted.
     */
    private long contentGroupId;
    private String contractStart;
    private String contractEnd;
}
