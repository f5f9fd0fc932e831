/*
 * Request body pairing a footer link position with a list of ordinal entries, where both fields
 * must be present.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class UpdateOrdinalFooterLinkRequest {

    /**
     * The message expression reports 'null' when the value is null and 'empty' otherwise.
     */
    @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private Integer positionLink;

    @NotEmpty(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private List<OrdinalNumber> ordinalNumbers;
}
