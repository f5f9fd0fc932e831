/*
 * Plain holder pairing an id with an ordinal number; both are primitives, so missing values read
 * as 0.
 */
package com.miritor.system.controller.model.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UpdateOrdinalNumber {
    private long id;
    private int ordinalNumber;
}
