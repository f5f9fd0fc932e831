/*
 * Service layer for user subscription-plan records that hands each lookup, save and bulk update to
 * the injected repository, often filling in a status code the caller does not pass. Many lookups
 * add the ACTIVE status value, the cancelled lookup uses CANCEL, and the two company-level deletes
 * pass INACTIVE. Only the search-page method reshapes its input: it turns a one-based page into a
 * zero-based PageRequest, always sorts by creation date and wraps the search key in percent
 * wildcards. The repository is the only state, so the methods can be called in any order.
 */
package com.miritor.system.service.user_subscription_plan;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.controller.model.reponse.UserSubscriptionPlan;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.repository.UserAndSubscriptionPlanRepository;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose methods add no logic beyond choosing the status value and repository query, so
 * a query's behaviour belongs to the repository.
 */
@Service
public class UserAndSubscriptionPlanServiceImpl implements UserAndSubscriptionPlanService {

  /**
   * Field-injected by Spring and the only collaborator; every method reads or writes through it.
   */
  @Autowired
  UserAndSubscriptionPlanRepository userAndSubscriptionPlanRepository;

  /**
   * Returns the first ACTIVE record for the user and plan, so cancelled rows are skipped;
   * getOneCancelByUserIdAndSubscriptionPlanId runs the same query with CANCEL.
   */
  @Override
  public UserAndSubscriptionPlan getByUserIdAndSubscriptionPlanId(
      long userId, String subscriptionPlanId) {
    return userAndSubscriptionPlanRepository.findFirstByUserIdAndSubscriptionPlanIdAndStatus(userId,
        subscriptionPlanId, Status.ACTIVE.getValue());
  }

  @Override
  public void save(UserAndSubscriptionPlan userAndSubscriptionPlan) {
    userAndSubscriptionPlanRepository.save(userAndSubscriptionPlan);
  }

  @Override
  public void delete(UserAndSubscriptionPlan userAndSubscriptionPlan) {
    userAndSubscriptionPlanRepository.delete(userAndSubscriptionPlan);
  }

  /**
   * Returns the response-model projection rather than the entity, limited to ACTIVE rows owned by
   * userId.
   */
  @Override
  public UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserId(long id, long userId) {
    return userAndSubscriptionPlanRepository.getUserSubscriptionPlanByIdAndUserId(id, userId,
        Status.ACTIVE.getValue());
  }

  @Override
  public Page<UserSubscriptionPlan> getPageUserSubscriptionPlanByUserId(long userId,
      String searchKey, int numberPage, int numberSize, boolean isAsc, String sortField) {

    // isAsc true gives ascending order; false gives descending.
    Direction direction = (isAsc) ? Direction.ASC : Direction.DESC;

    // every requested sort field falls back to the creation date
    switch (sortField) {
      // Because the switch has only a default branch, the caller's sortField is always replaced. A
      // null sortField still throws NullPointerException, since a switch on a null String does.
      default:
        sortField = "createdDate";
        break;
    }

    // PageRequest pages start at zero, so numberPage 3 with numberSize 10 becomes page index 2,
    // rows 20 to 29. numberPage below 1 gives a negative index, which PageRequest rejects with
    // IllegalArgumentException.
    Pageable pageable = PageRequest.of(numberPage - 1, numberSize, direction, sortField);

    // The key is trimmed and then wrapped, so " abc " is sent as "%abc%" for a contains-style
    // match. A null searchKey fails at trim().
    return userAndSubscriptionPlanRepository.getPageUserSubscriptionPlanByUserId(userId,
        "%" + searchKey.trim() + "%", Status.ACTIVE.getValue(), pageable);
  }

  @Override
  public UserAndSubscriptionPlan getByIdAndUserId(long id, long userId) {
    return userAndSubscriptionPlanRepository.findByIdAndUserIdAndStatus(id, userId,
        Status.ACTIVE.getValue());
  }

  /**
   * Unlike most lookups here, the caller chooses the status value and the cancel process to match.
   */
  @Override
  public UserAndSubscriptionPlan getByIdAndUserIdAndCancelProcessAndStatus(long id, long userId,
      CancelProcess cancelProcess, int status) {
    return userAndSubscriptionPlanRepository.findByIdAndUserIdAndCancelProcessAndStatus(id, userId,
        cancelProcess, status);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByUserId(long userId) {
    return userAndSubscriptionPlanRepository.findAllByUserIdAndStatus(userId,
        Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(
      Long companyId, Long serviceAdminId, String subscriptionPlanId) {
    return userAndSubscriptionPlanRepository
        .findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdAndStatus(companyId, serviceAdminId,
            subscriptionPlanId, Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getUserAndSubscriptionPlan() {
    // Returns every row of every status, cast from the repository's findAll result.
    return (List<UserAndSubscriptionPlan>) userAndSubscriptionPlanRepository.findAll();
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateBefore(
      Long companyId, Long serviceAdminId, long userId, List<String> subscriptionPlanIds,
      Date nowDate) {
    // Goes by the repository query, which keeps ACTIVE rows of the listed plans whose expired date
    // is after nowDate.
    return userAndSubscriptionPlanRepository
        .findAllByCompanyIdAndServiceAdminIdAndUserIdAndSubscriptionPlanIdInAndExpiredDateAfterAndStatus(
            companyId, serviceAdminId, userId, subscriptionPlanIds, nowDate,
            Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByExpiredDateBefore(Date nowDate) {
    // ACTIVE rows whose expired date is before nowDate.
    return userAndSubscriptionPlanRepository.findAllByExpiredDateBeforeAndStatus(nowDate,
        Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllSendEmailByNextRenewalDateBefore(Date nowDate) {
    // Calls the three-argument overload with false as an extra filter value;
    // getAllByNextRenewalDateBefore uses the two-argument overload without it.
    return userAndSubscriptionPlanRepository.findAllByNextRenewalDateBeforeAndStatus(nowDate, false, Status.ACTIVE.getValue());
  }

  @Override
  public List<UserSubscriptionPlan> getUserSubscriptionPlanByUserId(long userId) {
    return userAndSubscriptionPlanRepository.geUserSubscriptionPlanByUserId(userId,
        Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByUserIdIn(List<Long> userIds) {
    return userAndSubscriptionPlanRepository.findAllByUserIdInAndStatus(userIds, Status.ACTIVE.getValue());
  }

  @Override
  public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
    // Bulk update per company; the ACTIVE value is handed to the repository with the new service
    // admin id.
    userAndSubscriptionPlanRepository.updateServiceAdminId(companyId, serviceAdminId,
        Status.ACTIVE.getValue());
  }

  @Override
  public void deleteByCompanyId(Long companyId) {
    // Passes the INACTIVE value instead of removing rows directly; how that value is applied is up
    // to the repository query.
    userAndSubscriptionPlanRepository.deleteByCompanyId(companyId,
        Status.INACTIVE.getValue());
  }

  @Override
  public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
    userAndSubscriptionPlanRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId,
        Status.INACTIVE.getValue());
  }

  @Override
  public UserAndSubscriptionPlan getOneCancelByUserIdAndSubscriptionPlanId(long userId,
      String subscriptionPlanId) {
    return userAndSubscriptionPlanRepository.findFirstByUserIdAndSubscriptionPlanIdAndStatus(userId,
        subscriptionPlanId, Status.CANCEL.getValue());
  }

  @Override
  public void saveAll(List<UserAndSubscriptionPlan> userAndSubscriptionPlans) {
    userAndSubscriptionPlanRepository.saveAll(userAndSubscriptionPlans);
  }

  @Override
  public void deleteByUserId(Long userId) {
    // Unlike the company-level deletes, no status value is passed here.
    userAndSubscriptionPlanRepository.deleteByUserId(userId);
  }

  @Override
  public UserAndSubscriptionPlan getByUserIdAndSubscriptionPlanIdAndCompanyIdAndServiceAdminIdAndOrderId(
      Long userId, String subscriptionPlanId, Long companyId, Long serviceAdminId, String orderId) {
    // Matches on all five keys with no status filter, so rows in any status can be returned.
    return userAndSubscriptionPlanRepository.findByUserIdAndSubscriptionPlanIdAndCompanyIdAndServiceAdminIdAndOrderId(userId, subscriptionPlanId, companyId, serviceAdminId, orderId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndUpdatedDateBefore(
      boolean isUploading, Date now) {
    // Status is fixed to ACTIVE; now is the cutoff the updated date must fall before.
    return userAndSubscriptionPlanRepository.findAllByIsUploadingAndStatusAndUpdatedDateBefore(isUploading, Status.ACTIVE.getValue(),
        now);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByResultFileName(String now) {
    // The argument is matched as a result file name just as given.
    return userAndSubscriptionPlanRepository.findAllByResultFileName(now);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByUserIdAndIsCancelAndStatusAndCompanyIdAndServiceAdminId(
      Long userId, Long companyId, Long serviceAdminId) {
    // isCancel is fixed to false and status to ACTIVE, so only rows not flagged as cancelled come
    // back.
    return userAndSubscriptionPlanRepository.findAllByUserIdAndIsCancelAndStatusAndCompanyIdAndServiceAdminId(
        userId,
        false, Status.ACTIVE.getValue(), companyId, serviceAdminId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndPaymentGateway(
      boolean isUploading, List<Integer> status, PaymentGateway paymentGateway) {
    // Accepts several status values and also requires the result file name to be null.
    return userAndSubscriptionPlanRepository.findAllByIsUploadingAndStatusAndPaymentGatewayAndResultFileNameIsNull(
        isUploading, status, paymentGateway);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIdInAndStatusAndUpdatedDateBefore(List<Long> ids,
      List<Integer> status, Date now) {
    // Takes id and status lists and requires a non-null result file name, the other side of the
    // previous query.
    return userAndSubscriptionPlanRepository.findAllByIdInAndStatusInAndUpdatedDateBeforeAndResultFileNameIsNotNull(
        ids,
        status, now);
  }

  @Override
  public UserAndSubscriptionPlan getByOrderIdAndCompanyIdAndServiceAdminId(String orderId,
      Long companyId, Long serviceAdminId) {
    return userAndSubscriptionPlanRepository.findOneByOrderIdAndCompanyIdAndServiceAdminId(orderId, companyId, serviceAdminId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByNextRenewalDateBefore(Date nowDate) {
    return userAndSubscriptionPlanRepository.findAllByNextRenewalDateBeforeAndStatus(nowDate, Status.ACTIVE.getValue());
  }

  @Override
  public List<UserAndSubscriptionPlan> getTest(Long userId, int active, int cancel) {
    // With page 1 and size 5, startPostition is (1 - 1) * 5 = 0, so the repository is called with
    // 5 and 0; userId, active, cancel and the Pageable built here are not passed on.
    int page = 1;
    int size = 5;
    int startPostition = (page - 1) * size;
    Pageable pageable = PageRequest.of(0, 5);
    return userAndSubscriptionPlanRepository.findAllByTest(size, startPostition);
  }

  @Override
  public List<UserAndSubscriptionPlan> getByNextRenewalDateIsNull() {
    return userAndSubscriptionPlanRepository.findByNextRenewalDateIsNull();
  }

  @Override
  public Page<UserAndSubscriptionPlan> getPageCustomUserSubscriptionPlanByUserId(long userId, String searchKey, int numberPage, int numberSize, boolean isAsc, String sortField) {
    // Forwards every argument as received: no zero-based page shift, no trimming or wildcards and
    // no sort-field override, unlike getPageUserSubscriptionPlanByUserId.
    return userAndSubscriptionPlanRepository.getPageCustomUserSubscriptionPlanByUserId(userId, searchKey, numberPage, numberSize, isAsc, sortField);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByStatus(int status) {
    // Status is taken from the caller with no other filter.
    return userAndSubscriptionPlanRepository.findAllByStatus(status);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByOrderIdInAnCompany(List<String> orderIds, Long companyId) {
    return userAndSubscriptionPlanRepository.findAllByOrderIdInAndCompanyId(orderIds, companyId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIdInAndCompanyIdAndServiceAdminId(
      List<Long> userSubscriptionPlanIds, Long companyId, Long serviceAdminId) {
    return userAndSubscriptionPlanRepository.findAllByIdInAndCompanyIdAndServiceAdminId(userSubscriptionPlanIds, companyId, serviceAdminId);
  }

  @Override
  public UserAndSubscriptionPlan getByIdAndUserIdAndServiceAdmin(Long id, Long userId, Long serviceAdminId) {
    return userAndSubscriptionPlanRepository.findByIdAndUserIdAndServiceAdminId(id, userId, serviceAdminId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIsUploadingAndStatusAndPaymentGatewayAndUpdateDateBefore(boolean isUploading, int status, PaymentGateway paymentGateway, Date now) {
    // Takes a single status value, unlike the list-based overload above.
    return userAndSubscriptionPlanRepository.findAllByIsUploadingAndStatusAndPaymentGatewayAndUpdateDateBefore(isUploading, status, paymentGateway, now);
  }

  @Override
  public UserSubscriptionPlan getUserSubscriptionPlanByIdAndUserIdAndServiceAdmin(Long id, Long userId, Long serviceAdminId) {
    return userAndSubscriptionPlanRepository.getUserSubscriptionPlanByIdAndUserIdAndServiceAdminId(id, userId, serviceAdminId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByCancelProcessAndStatusAndPaymentGateway(CancelProcess cancelProcess, int status, PaymentGateway paymentGateway) {
    return userAndSubscriptionPlanRepository.findAllByCancelProcessAndStatusAndPaymentGateway(cancelProcess, status, paymentGateway);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByCancelProcessAndStatusAndPaymentGatewayAndUpdateDateBefore(CancelProcess cancelProcess, int status, PaymentGateway paymentGateway, Date now) {
    return userAndSubscriptionPlanRepository.findAllByCancelProcessAndStatusAndPaymentGatewayAndUpdateDateBefore(cancelProcess,
        status, paymentGateway, now);
  }

  @Override
  public UserAndSubscriptionPlan getOneByUserIdAndPeriodicPaymentIdAndStatus(Long userId,
      String periodicPaymentId, int status) {
    // Returns one record whose status equals the caller's value.
    return userAndSubscriptionPlanRepository.findOneByUserIdAndPeriodicPaymentIdAndStatus(userId, periodicPaymentId, status);
  }

  @Override
  public List<UserAndSubscriptionPlan> getOneByUserIdAndPeriodicPaymentIdAndCancelProcess(
      Long userId, String periodicPaymentId) {
    // Returns a list and passes only the user and periodic payment id, so no cancel-process or
    // status filter applies.
    return userAndSubscriptionPlanRepository.findOneByUserIdAndPeriodicPaymentId(userId, periodicPaymentId);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByOriginalSubscriptionPlanPriceIsNull() {
    // Rows whose original plan price was never set.
    return userAndSubscriptionPlanRepository.findAllByOriginalSubscriptionPlanPriceIsNull();
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByFirstUserSubscriptionPlanIdIsNull() {
    // Rows with no first-subscription-plan id.
    return userAndSubscriptionPlanRepository.findAllByFirstUserSubscriptionPlanIdIsNull();
  }

  @Override
  public Set<String> getSubscriptionPlanIdByUserIdInAndStatus(List<Long> userIds, int status) {
    // Returns a Set, so a plan id shared by several of the given users appears once.
    return userAndSubscriptionPlanRepository.findSubscriptionPlanIdByUserIdInAndStatus(userIds, status);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByIdIn(List<Long> userSubscriptionPlanIds) {
    return userAndSubscriptionPlanRepository.findAllByIdIn(userSubscriptionPlanIds);
  }

  @Override
  public List<UserAndSubscriptionPlan> getAllByUserIdInAndServiceAdminIdAndCompanyIdAndStatus(
      List<Long> userIds, Long serviceAdminId, Long companyId, int status) {
    // Every filter value comes from the caller; nothing is filled in here.
    return userAndSubscriptionPlanRepository.findAllByUserIdInAndServiceAdminIdAndCompanyIdAndStatus(userIds, serviceAdminId, companyId, status);
  }
}
