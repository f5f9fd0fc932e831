/*
 * Request body holding a list of integer search field codes, with no constraints.
 */
package com.miritor.system.controller.model.request;

import java.util.List;

import lombok.Data;

@Data
public class UpdateSearchBoxHashTagRequest {
    private List<Integer> searchFields;

}
