/*
 * Carries new user and content limits for a company; the primitive ints default to 0 when omitted.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class CompanyUpdateSize {

    private int maxUser;
    private int maxContent;
}
