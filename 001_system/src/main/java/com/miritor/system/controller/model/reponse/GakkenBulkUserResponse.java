/*
 * Wraps a list of GakkenUserResponse entries as gidList, with Lombok accessors.
 */
package com.miritor.system.controller.model.reponse;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * GakkenBulkUserResponse class
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class GakkenBulkUserResponse {
    List<GakkenUserResponse> gidList;
}
