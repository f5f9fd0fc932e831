/*
 * Implements payment record access by delegating each call to the repository, without extra
 * checks.
 */
package com.miritor.system.service.gakken_aws_payment;

import com.miritor.system.entity.GakkenAwsPayment;
import com.miritor.system.repository.GakkenAwsPaymentRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GakkenAwsPaymentServiceImpl implements GakkenAwsPaymentService {

    @Autowired
    GakkenAwsPaymentRepository gakkenAwsPaymentRepository;

    @Override
    public GakkenAwsPayment getByServiceAdminIdAndCompanyId(Long serviceAdminId, Long companyId) {
        // The argument order is service admin id first, then company id, matching the repository
        // method. Swapping them would query the wrong pair.
        return gakkenAwsPaymentRepository.findOneByServiceAdminIdAndCompanyId(serviceAdminId, companyId);
    }

    @Override
    public List<GakkenAwsPayment> getAllByServiceAdminIdIn(List<Long> serviceAdminIds) {
        return gakkenAwsPaymentRepository.findAllByServiceAdminIdIn(serviceAdminIds);
    }

    @Override
    public GakkenAwsPayment save(GakkenAwsPayment gakkenAwsPayment) {
        // Returns the entity from the repository save rather than the argument.
        return gakkenAwsPaymentRepository.save(gakkenAwsPayment);
    }
}
