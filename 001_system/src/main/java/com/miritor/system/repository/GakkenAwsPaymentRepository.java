/*
 * Loads payment records for many service admins in one query, or the single record of one admin
 * and company, which is null when absent.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.GakkenAwsPayment;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GakkenAwsPaymentRepository extends PagingAndSortingRepository<GakkenAwsPayment, Long> {
    List<GakkenAwsPayment> findAllByServiceAdminIdIn(List<Long> serviceAdminIds);

    GakkenAwsPayment findOneByServiceAdminIdAndCompanyId(Long serviceAdminId, Long companyId);
}
