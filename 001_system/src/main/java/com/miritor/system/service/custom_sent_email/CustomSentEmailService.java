/*
 * Declares storage operations for custom emails keyed by company, service admin and an integer
 * type: single and list lookups, bulk lookups over lists of company or service admin ids, saves,
 * deletes and service admin reassignment.
 */
package com.miritor.system.service.custom_sent_email;

import com.miritor.system.entity.CustomSentEmail;

import java.util.List;

public interface CustomSentEmailService {
  /**
   * Takes a boxed service admin id, unlike the primitive long in the two-id lookup below.
   */
  CustomSentEmail getByCompanyIdAndServiceAdminIdAndType(long companyId, Long serviceAdminId, int type);


  List<CustomSentEmail> getByCompanyIdAndServiceAdminId(long companyId,  long serviceAdminId);

  void save(CustomSentEmail customSentEmail);


  List<CustomSentEmail> getAllByCompanyIdAndType(long companyId, int type);
  List<CustomSentEmail> getAllByCompanyIdInAndType(List<Long> companyIds, int type);

  void saveAll(List<CustomSentEmail> customSentEmails);

  void deleteByCompanyId(Long companyId);

  void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

  void updateServiceAdminId(Long companyId, Long serviceAdminId);

  List<CustomSentEmail> getByServiceAdminIdInAndType(List<Long> serviceAdminId, int type);
}
