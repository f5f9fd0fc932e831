/*
 * Declares lookups of RedisUserGakken entries by statusImport and serviceAdminId. It extends
 * CrudRepository, so paging is available only through the Pageable parameter of
 * findAllByStatusImport.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisUserGakken;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisUserGakkenRepository extends CrudRepository<RedisUserGakken, String> {
    List<RedisUserGakken> findAllByStatusImport(int statusMac, Pageable pageable);

    /**
     * Returns only the first entity with the given status, or null when none exists.
     */
    RedisUserGakken findFirstByStatusImport(int status_import);

    List<RedisUserGakken> findByStatusImport(int statusMac);

    List<RedisUserGakken> findByStatusImportAndServiceAdminId(int status_import, Long service_admin_id);

    /**
     * Returns the first entity matching both the status and the service admin, or null when none
     * matches.
     */
    RedisUserGakken findFirstByStatusImportAndServiceAdminId(int status_import, Long service_admin_id);

    List<RedisUserGakken> findByServiceAdminId(Long service_admin_id);
}
