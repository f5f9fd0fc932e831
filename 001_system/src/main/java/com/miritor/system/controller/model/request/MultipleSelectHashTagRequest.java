package com.miritor.system.controller.model.request;

import lombok.Data;

/**
 * Mode allow select multiple
 */
@Data
public class MultipleSelectHashTagRequest {
    /**
     * Boxed and unconstrained, so null is accepted and stays distinct from false.
     */
    private Boolean isMultipleSelect;

}
