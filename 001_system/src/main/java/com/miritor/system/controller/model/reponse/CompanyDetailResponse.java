/*
 * Pairs a Company entity with a User entity in one response object.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.Company;
import com.miritor.system.entity.User;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class CompanyDetailResponse {
    private Company company;
    private User user;
}
