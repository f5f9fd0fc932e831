/*
 * Implements exceeded-session access over the repository. Lookups and saves pass straight through.
 * Paging turns the caller's sort key, direction, one-based page number and search text into a
 * Spring Data Pageable and a LIKE pattern before it queries.
 */
package com.miritor.system.service.exceeded_session;

import com.miritor.system.controller.model.reponse.ExceededSessionResponse;
import com.miritor.system.entity.ExceededSession;
import com.miritor.system.repository.ExceededSessionRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ExceededSessionServiceImpl implements ExceededSessionService {
    @Autowired
    private ExceededSessionRepository exceededSessionRepository;

    @Override
    public void save(ExceededSession exceededSession) {
        exceededSessionRepository.save(exceededSession);
    }

    @Override
    public ExceededSession getByUserIdAndCompanyIdAndServiceAdminIdAndDate(Long userId, Long companyId, Long serviceAdminId, String today) {
        return exceededSessionRepository.findOneByUserIdAndCompanyIdAndServiceAdminIdAndDateBetween(userId, companyId, serviceAdminId, today);
    }

    @Override
    public Page<ExceededSessionResponse> getPaging(
            Long companyId, Long serviceAdminId, int page, int size, boolean isAsc, String searchKey, Date startDate, Date endDate, String sortField) {
        // Sorting defaults to the exceeded-session amount, and any sortField the switch does not
        // match keeps that default. A null sortField throws a NullPointerException at the switch.
        String[] listSortFiled = {"amountExceededSession"};
        switch (sortField) {
            case "emailOrUsername":
                // Sorting by emailOrUsername orders by email first and uses username only to break
                // ties.
                listSortFiled = new String[]{"email", "username"};
                break;
            case "email":
                listSortFiled = new String[]{"email"};
                break;
            case "username":
                listSortFiled = new String[]{"username"};
                break;
            case "fullName":
                listSortFiled = new String[]{"fullName"};
                break;
            default:
                break;
        }
        // The same direction applies to every field in the sort list, so a combined email and
        // username sort cannot mix directions.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        // The page parameter is one-based, so page 1 becomes index 0. A page of 0 or less gives a
        // negative index, and a size below 1 is also invalid, so PageRequest rejects both with an
        // exception.
        Pageable pageable = PageRequest.of(page - 1, size, direction, listSortFiled);
        // The trimmed search key is wrapped in % on both sides for a contains match, so "  abc "
        // becomes "%abc%". An empty key becomes "%%", and a null key throws.
        return exceededSessionRepository.getPaging(companyId, serviceAdminId, "%" + searchKey.trim() + "%", startDate, endDate, pageable);
    }
}
