/*
 * Holds one sort field's settings and two default flags as a plain Lombok bean.
 */
package com.miritor.system.controller.model.reponse;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SortFieldResponse {
    private Long id;
    private int ordinalNumber;
    private String title;
    private Long companyId;
    private int field;
    private int type;

    /**
     * Without this name, Jackson would derive sortFieldDefault from the Lombok getter
     * isSortFieldDefault() and drop the is prefix.
     */
    @JsonProperty("is_sort_field_default")
    private boolean isSortFieldDefault;

    @JsonProperty("is_acs_default")
    private boolean isAcsDefault;
}
