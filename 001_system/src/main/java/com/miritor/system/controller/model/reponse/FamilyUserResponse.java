/*
 * Wraps a list of family GakkenUserResponse entries, with @Data accessors.
 */
package com.miritor.system.controller.model.reponse;

import lombok.Data;

import java.util.List;

/**
 * FamilyUserResponse class
 */
@Data
public class FamilyUserResponse {
    private List<GakkenUserResponse> familyList;
}
