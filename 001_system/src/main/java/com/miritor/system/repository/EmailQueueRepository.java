/*
 * Reads queued EmailQueue rows by status a page at a time, and fetches a single entry by id only
 * while it still has the given status. The interface-level transaction uses
 * javax.transaction.Transactional instead of the Spring annotation.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.EmailQueue;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
@Transactional
public interface EmailQueueRepository extends CrudRepository<EmailQueue, Long>, PagingAndSortingRepository<EmailQueue, Long> {

    /**
     * The Pageable caps the batch size. Returning a List means no count query runs.
     */
    List<EmailQueue> findAllByStatus(int status, Pageable pageable);

    /**
     * Returns null when the id exists but its status differs.
     */
    EmailQueue findOneByIdAndStatus(long id, int status);

}
