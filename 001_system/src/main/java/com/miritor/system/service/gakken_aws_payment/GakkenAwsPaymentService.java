/*
 * Declares payment record operations: one lookup by service admin and company, a bulk lookup over
 * several service admin ids, and save.
 */
package com.miritor.system.service.gakken_aws_payment;

import com.miritor.system.entity.GakkenAwsPayment;

import java.util.List;

public interface GakkenAwsPaymentService {

    GakkenAwsPayment getByServiceAdminIdAndCompanyId(Long serviceAdminId, Long companyId);

    List<GakkenAwsPayment> getAllByServiceAdminIdIn(List<Long> serviceAdminIds);

    GakkenAwsPayment save(GakkenAwsPayment gakkenAwsPayment);

}
