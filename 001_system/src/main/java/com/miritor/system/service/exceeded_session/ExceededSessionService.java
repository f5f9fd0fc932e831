/*
 * Declares exceeded-session record operations: look one up by user, company, service admin and a
 * date string, store one, and list them a page at a time.
 */
package com.miritor.system.service.exceeded_session;

import com.miritor.system.controller.model.reponse.ExceededSessionResponse;
import com.miritor.system.entity.ExceededSession;

import java.util.Date;

import org.springframework.data.domain.Page;

public interface ExceededSessionService {
    ExceededSession getByUserIdAndCompanyIdAndServiceAdminIdAndDate(Long userId, Long companyId, Long serviceAdminId, String date);

    void save(ExceededSession exceededSession);

    /**
     * Pages are one-based here, as the implementation subtracts one before building the page
     * request.
     */
    Page<ExceededSessionResponse> getPaging(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey, Date startDate, Date endDate, String sortField);
}
