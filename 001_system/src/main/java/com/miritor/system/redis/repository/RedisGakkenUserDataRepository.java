/*
 * Offers only the inherited Spring Data CRUD, paging and sorting operations for
 * RedisGakkenUserData, keyed by a String id, with no custom queries.
 */
package com.miritor.system.redis.repository;

import com.miritor.system.redis.model.RedisGakkenUserData;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RedisGakkenUserDataRepository extends PagingAndSortingRepository<RedisGakkenUserData, String> {

}
