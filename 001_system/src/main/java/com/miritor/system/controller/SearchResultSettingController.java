/*
 * REST handlers under /api/v1/search-result-setting that let a service admin or company admin
 * manage one search result setting: its display options, its ordered list of content search result
 * fields, and the relative buttons attached to it. Every handler first loads the caller's company
 * with ACTIVE status, rejects a missing one, and runs companyHelper.checkAuthUserForRoleService
 * before touching any data. Records are then looked up by the caller's company id and service
 * admin id, so one caller only reaches its own rows. Content search results carry an ordinal
 * number: add appends at count plus one, delete renumbers the rest from 1, and the reorder
 * endpoint replaces every ordinal in one request.
 */
package com.miritor.system.controller;

import static com.miritor.system.common.util.Constant.Status.ACTIVE;
import static com.miritor.system.common.util.Constant.Status.INACTIVE;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentSearchResultResponse;
import com.miritor.system.controller.model.reponse.SearchResultSettingButtonResponse;
import com.miritor.system.controller.model.request.ContentSearchResultRequest;
import com.miritor.system.controller.model.request.RelativeButtonRequest;
import com.miritor.system.controller.model.request.SearchResultSettingUpdate;
import com.miritor.system.controller.model.request.UpdateContentSearchResultRequest;
import com.miritor.system.controller.model.request.UpdateOrdinalNumber;
import com.miritor.system.controller.model.request.UpdateRelativeButtonRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Button;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentSearchResult;
import com.miritor.system.entity.RelativeButton;
import com.miritor.system.entity.SearchResultSetting;
import com.miritor.system.helper.ButtonHelper;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.service.button.ButtonService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_search_result.ContentSearchResultService;
import com.miritor.system.service.relative_button.RelativeButtonService;
import com.miritor.system.service.search_result_setting.SearchResultSettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers return through responseUtil, which is not declared here and so comes from
 * AbstractBaseController; the class-level mapping prefixes every path below.
 */
@RestController
@RequestMapping("/api/v1/search-result-setting")
public class SearchResultSettingController extends AbstractBaseController{
	/**
	 * Spring injects these collaborators by field; none of them is changed after injection, and
	 * every handler shares them.
	 */
	@Autowired
	SearchResultSettingService searchResultSettingService;
	@Autowired
	ContentSearchResultService contentSearchResultService;
	@Autowired
	ContentService contentService;
	@Autowired
	CompanyService companyService;
	@Autowired
	ButtonService buttonService;
	@Autowired
	RelativeButtonService relativeButtonService;
	@Autowired
	ButtonHelper buttonHelper;
	/**
	 * Used by every handler to check the caller against the loaded company before any lookup of
	 * settings, results or buttons.
	 */
	@Autowired
	private CompanyHelper companyHelper;
	
	/**
	 * Returns the caller's setting together with its relative buttons; both queries are scoped by
	 * the same company id and service admin id pair.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/details",method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getDetailSearchResultSetting(@AuthSession AuthUser authUser) {
		
		// Filtering on ACTIVE means an existing but inactive company is reported the same way as a
		// missing one, as ERR_COMPANY_NOT_FOUND.
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		// This runs only after the company is known to be non-null, because the helper is given
		// the loaded company, not just its id.
		companyHelper.checkAuthUserForRoleService(authUser, company);
		// There is one setting per company and service admin pair; a missing one ends the request
		// with ERR_SEARCH_RESULT_SETTING_NOT_FOUND.
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);
		//*Get List Relative Button*/
		List<RelativeButton> relativeButtons = relativeButtonService.getAllBySearchResultSettingIdAndCompanyIdAndServiceAdminId(searchResultSetting.getId(),authUser.getCompanyId(),authUser.getServiceAdminId());
		// The response object combines the setting and its button list into a single payload.
		return responseUtil.successResponse(new SearchResultSettingButtonResponse(searchResultSetting, relativeButtons));
	}
	/**
	 * Partial update of the setting's display options: most fields are left as stored when null in
	 * the request, but height, width and fontSize are set to null whenever the request omits them.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update-search-result", method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateSearchResultSetting(@RequestBody SearchResultSettingUpdate searchResultSettingUpdate,
																		@AuthSession AuthUser authUser) {
		
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);
		
			/*Update Display search result*/
			if(searchResultSettingUpdate.getDisplaySearchResult() != null) {
				// The returned constant is discarded; the call stays only for what getEnum does
				// with a value outside DisplaySearchResult, before the raw number is stored.
				Constant.DisplaySearchResult.getEnum(searchResultSettingUpdate.getDisplaySearchResult());
				searchResultSetting.setDisplaySearchResults(searchResultSettingUpdate.getDisplaySearchResult());
			}
			/* Update search result type */
			if(searchResultSettingUpdate.getSearchResultPagingType() != null) {
				// Paging type is checked with isExist instead, and an unknown value fails with
				// ERR_BAD_PARAMS and the message "Paging type is not correct".
				if(!Constant.SearchResultPagingType.isExist(searchResultSettingUpdate.getSearchResultPagingType())) {
					throw new ApplicationException(APIStatus.ERR_BAD_PARAMS, "Paging type is not correct");
				}
				searchResultSetting.setSearchResultPagingType(searchResultSettingUpdate.getSearchResultPagingType());
			}
			/*Update paging position*/
			if(searchResultSettingUpdate.getPagingPosition() != null) {
				// As with the display option, the enum lookup only vets the number; the raw value,
				// not the enum, is what gets stored.
				Constant.PagingPosition.getEnum(searchResultSettingUpdate.getPagingPosition());
				searchResultSetting.setPagingPosition(searchResultSettingUpdate.getPagingPosition());
			}
			// A null or empty list leaves the stored sort order unchanged; otherwise each entry
			// goes through SortBy.getEnum and the list is stored as one comma-joined string, e.g.
			// [3, 1, 2] becomes "3,1,2".
			List<Integer> sortedContentFields = searchResultSettingUpdate.getSortedContentFields();
			if(sortedContentFields != null && sortedContentFields.size() > 0 ) {
				sortedContentFields.forEach(item -> {
					Constant.SortBy.getEnum(item);
				});
				String fieldNumberString = sortedContentFields.stream().map(String::valueOf).collect(Collectors.joining(","));
				searchResultSetting.setSortedContentFields(fieldNumberString);
			}
			
			// Colour strings are trimmed before storing, so " #fff " is saved as "#fff"; a null
			// colour keeps the old value.
			if(searchResultSettingUpdate.getBackgroundColor() != null) {
				searchResultSetting.setBackgroundColor(searchResultSettingUpdate.getBackgroundColor().trim());
			}
			if(searchResultSettingUpdate.getBorderColor() != null) {
				searchResultSetting.setBorderColor(searchResultSettingUpdate.getBorderColor().trim());
			}
			// Unlike the colours, an absent height clears the stored value, so a client must
			// resend height on every update to keep it.
			if(searchResultSettingUpdate.getHeight() != null) {
				searchResultSetting.setHeight(searchResultSettingUpdate.getHeight());
			} else {
				searchResultSetting.setHeight(null);
			}
			if(searchResultSettingUpdate.getWidth() != null) {
				searchResultSetting.setWidth(searchResultSettingUpdate.getWidth());
			} else {
				searchResultSetting.setWidth(null);
			}
			if(searchResultSettingUpdate.getColor() != null) {
				searchResultSetting.setColor(searchResultSettingUpdate.getColor().trim());
			}
			// Font size follows the same rule as height and width: null in the request means null
			// in the record.
			if(searchResultSettingUpdate.getFontSize() != null) {
				searchResultSetting.setFontSize(searchResultSettingUpdate.getFontSize());
			} else {
				searchResultSetting.setFontSize(null);
			}

		// All changes are applied to the loaded entity first and persisted with one save, and the
		// saved entity itself is the response body.
		searchResultSettingService.saveAndUpdate(searchResultSetting);
		return responseUtil.successResponse(searchResultSetting);
	}
	
	/**
	 * Lists the caller's content search results for its setting, copying each entity into a
	 * response object one by one.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/page-content-param",method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getListContent(@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
	
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);
		
		// The list is limited to the setting's id plus the caller's company and service admin, in
		// the order the service returns it.
		List<ContentSearchResult> contentSearchResults = contentSearchResultService.getListBySearchResultIdAndCompanyIdAndServiceAdminId(searchResultSetting.getId(),
																												authUser.getCompanyId(),authUser.getServiceAdminId());
		List<ContentSearchResultResponse> contentSearchResultResponses = new ArrayList<ContentSearchResultResponse>();
		
		contentSearchResults.forEach(contentSearchResult -> {
			ContentSearchResultResponse contentSearchResultResponse = new ContentSearchResultResponse();
			// The stored field number goes through SearchField.getEnum and back to its int value,
			// so the response carries the enum's value rather than the raw column.
			int searchField = Constant.SearchField.getEnum(contentSearchResult.getField()).getValue();
			
			contentSearchResultResponse.setId(contentSearchResult.getId());
			contentSearchResultResponse.setSearchField(searchField);
			contentSearchResultResponse.setOrdinalNumber(contentSearchResult.getOrdinalNumber());
			contentSearchResultResponse.setCompanyId(contentSearchResult.getCompanyId());
			contentSearchResultResponse.setSearchResultId(contentSearchResult.getSearchResultId());
			contentSearchResultResponse.setTitle(contentSearchResult.getTitle());
			contentSearchResultResponse.setSize(contentSearchResult.getSize());
			contentSearchResultResponse.setShowLabel(contentSearchResult.isShowLabel());
			
			contentSearchResultResponses.add(contentSearchResultResponse);
		});
	 
		return responseUtil.successResponse(contentSearchResultResponses);
	}
	/**
	 * Creates one content search result for the caller's setting after checking the field is valid
	 * and that neither field nor title is already in use.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/add",method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> createContentSearchResult(@Valid @RequestBody ContentSearchResultRequest searchResultRequest,@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		
		// Size is clamped to the range 1 to 12 instead of rejected: 0 becomes 1, 15 becomes 12,
		// and 7 stays 7.
		int size;
		if(searchResultRequest.getSize() < 1) {
			size = 1;
		}else if(searchResultRequest.getSize() > 12) {
			size = 12;
		} else {
			size = searchResultRequest.getSize();
		}
		// Only the enum lookup's check on the field matters here; its result is not kept.
		Constant.SearchField.getEnum(searchResultRequest.getField());
		
		
		/*Get search result setting */
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		// Here a missing setting is reported as ERR_BAD_REQUEST, not
		// ERR_SEARCH_RESULT_SETTING_NOT_FOUND as in the other handlers.
		ValidatorUtil.notNull(searchResultSetting,APIStatus.ERR_BAD_REQUEST);
		
		/*Validate content param existed in content_search_result*/
		ContentSearchResult contentSearchExisted = contentSearchResultService.getByFieldAndCompanyIdAndServiceAdminId(searchResultRequest.getField(),authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.mustNull(contentSearchExisted, APIStatus.ERR_CONTENT_SEARCH_RESULT_EXISTED);
		
		// The title is trimmed before the duplicate check and before storing, so " Name " collides
		// with an existing "Name".
		ContentSearchResult titleExisted = contentSearchResultService.getByTitleAndCompanyIdAndServiceAdminId(searchResultRequest.getTitle().trim(),authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.mustNull(titleExisted, APIStatus.ERR_TITLE_ALREADY_EXISTED);
		
		// The new ordinal is the current count plus one, e.g. with three rows the new one gets 4;
		// this relies on ordinals being kept contiguous by delete and reorder.
		List<ContentSearchResult> contentSearchResults = contentSearchResultService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		int ordinalNumber = contentSearchResults.size() + 1;
		ContentSearchResult contentSearchResult = new ContentSearchResult();
		contentSearchResult.setOrdinalNumber(ordinalNumber);
		contentSearchResult.setCompanyId(authUser.getCompanyId());
		contentSearchResult.setServiceAdminId(authUser.getServiceAdminId());
		contentSearchResult.setSearchResultId(searchResultSetting.getId());
		contentSearchResult.setSize(size);
		contentSearchResult.setField(searchResultRequest.getField());
		contentSearchResult.setTitle(searchResultRequest.getTitle().trim());
		// A missing show-label flag is stored as false rather than null.
		if(searchResultRequest.getIsShowLabel() != null) {
			contentSearchResult.setShowLabel(searchResultRequest.getIsShowLabel());
		} else {
			contentSearchResult.setShowLabel(false);
		}
		
		// Nothing is written before this point, so any failed check above leaves the database
		// unchanged.
		contentSearchResultService.saveAndUpdate(contentSearchResult);
		return responseUtil.successResponse(contentSearchResult);
	}
	/**
	 * Updates title, field, size and show-label of one content search result owned by the caller;
	 * each part is applied only when the request supplies it.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update-content-search-result/{id}",method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateContentSearchResult(@PathVariable("id") Long id,
																			@Valid @RequestBody UpdateContentSearchResultRequest updateContentSearchResult,
																			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		ContentSearchResult contentSearchResult = contentSearchResultService.getByIdAndCompanyIdAndServiceAdminId(id,authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(contentSearchResult, APIStatus.ERR_CONTENT_SEARCH_RESULT_NOT_FOUND);
		/*Validate title is not null*/
		if(updateContentSearchResult.getTitle() != null && 
				!updateContentSearchResult.getTitle().trim().isEmpty() &&
				!updateContentSearchResult.getTitle().trim().equals(contentSearchResult.getTitle())) {
			ContentSearchResult titleExisted = contentSearchResultService.getByTitleAndCompanyIdAndServiceAdminId(updateContentSearchResult.getTitle().trim(),authUser.getCompanyId(),authUser.getServiceAdminId());
			// A match on the row's own id is not treated as a conflict, so only another row with
			// the same title fails with ERR_TITLE_ALREADY_EXISTED.
			if(titleExisted != null && !contentSearchResult.getId().equals(titleExisted.getId())) {
				throw new ApplicationException(APIStatus.ERR_TITLE_ALREADY_EXISTED);
			}
			contentSearchResult.setTitle(updateContentSearchResult.getTitle().trim());
		}
		/*Update field*/
		if(updateContentSearchResult.getField() != null && 
				updateContentSearchResult.getField() != contentSearchResult.getField()) {
			Constant.SearchField.getEnum(updateContentSearchResult.getField());
			ContentSearchResult contentSearchExisted = contentSearchResultService.getByFieldAndCompanyIdAndServiceAdminId(updateContentSearchResult.getField(),authUser.getCompanyId(),authUser.getServiceAdminId());
			ValidatorUtil.mustNull(contentSearchExisted, APIStatus.ERR_CONTENT_SEARCH_RESULT_EXISTED);
			contentSearchResult.setField(updateContentSearchResult.getField());
		}	
		
		// Size uses the same 1 to 12 clamp as creation, but only when the request includes a size;
		// otherwise the stored size stays.
		if(updateContentSearchResult.getSize() != null) {
			int size;
			if(updateContentSearchResult.getSize() < 1) {
				size = 1;
			}else if(updateContentSearchResult.getSize() > 12) {
				size = 12;
			} else {
				size = updateContentSearchResult.getSize();
			}
			contentSearchResult.setSize(size);
		}
		
		if(updateContentSearchResult.getIsShowLabel() != null) {
			contentSearchResult.setShowLabel(updateContentSearchResult.getIsShowLabel());
		}

		// One save persists whatever combination of changes was applied; the ordinal number is
		// never touched here.
		contentSearchResultService.saveAndUpdate(contentSearchResult);
		return responseUtil.successResponse(contentSearchResult);
	}
	
	/**
	 * Returns one content search result, found by id within the caller's company and service
	 * admin, or ERR_CONTENT_SEARCH_RESULT_NOT_FOUND.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/detail-content-param/{id}",method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getDetailContentSearchResult(@PathVariable("id") Long id,@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		ContentSearchResult contentSearchResult = contentSearchResultService.getByIdAndCompanyIdAndServiceAdminId(id,authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(contentSearchResult, APIStatus.ERR_CONTENT_SEARCH_RESULT_NOT_FOUND);
		
		return responseUtil.successResponse(contentSearchResult);
	}
	/**
	 * Removes one content search result and then renumbers the remaining rows so their ordinals
	 * stay 1 to n.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}",method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteContentSearchResult(@PathVariable("id") Long id,@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		ContentSearchResult contentSearchResult = contentSearchResultService.getByIdAndCompanyIdAndServiceAdminId(id,authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(contentSearchResult, APIStatus.ERR_CONTENT_SEARCH_RESULT_NOT_FOUND);
		// The row is deleted before the list is reloaded, so the renumbering below no longer sees
		// it.
		contentSearchResultService.delete(contentSearchResult);
		/* Reorder ordinal number */
		List<ContentSearchResult> contentSearchResults = contentSearchResultService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		// Ordinals follow the order the service returns the rows in, e.g. rows with ordinals 1, 2,
		// 3, 4 after deleting 2 become 1, 2, 3.
		for(int i = 0;i < contentSearchResults.size() ; i++) {
			ContentSearchResult searchResult = contentSearchResults.get(i);
			searchResult.setOrdinalNumber(i+1);
		}
		// The whole remaining list is saved, even rows whose ordinal did not change.
		contentSearchResultService.saveAndUpdate(contentSearchResults);
		return responseUtil.successResponse("DELETE OK");
	}
	/**
	 * Replaces the ordinal of every content search result at once; the request must name each of
	 * the caller's rows exactly once with distinct ordinals between 1 and the row count.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update",method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateOrdinalNumber(@RequestBody List<UpdateOrdinalNumber> updateOrdinalNumbers,@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		/*Get all content paramater by service admin*/
		List<ContentSearchResult> contentSearchResults = contentSearchResultService.getAllByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		// With no rows there is nothing to reorder, so an empty result fails with
		// ERR_CONTENT_SEARCH_RESULT_NOT_FOUND.
		if(contentSearchResults == null || contentSearchResults.isEmpty()) {
			throw new ApplicationException(APIStatus.ERR_CONTENT_SEARCH_RESULT_NOT_FOUND);
		}
		/*Validate ordinalNumber*/
		List<Integer> ordinalNumberList = updateOrdinalNumbers.stream().map(UpdateOrdinalNumber::getOrdinalNumber).distinct().collect(Collectors.toList());
		// Each ordinal must lie between 1 and the number of rows, e.g. with three rows 0 or 4
		// fails with ERR_ORDINAL_NUMBER_INVALID.
		for(Integer ordinalNumber : ordinalNumberList) {
			if(ordinalNumber < 1 || ordinalNumber > contentSearchResults.size()) {
				throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
			}
		}
		
		// Ids are not deduplicated, so a repeated id makes this list longer than the set of rows
		// the query can return.
		List<Long> idList = updateOrdinalNumbers.stream().map(UpdateOrdinalNumber::getId).collect(Collectors.toList());
		List<ContentSearchResult> contentSearchResultList = contentSearchResultService.getAllByIdInAndCompanyIdAndServiceAdminId(idList,authUser.getCompanyId(),authUser.getServiceAdminId());
		// The request is rejected with ERR_BAD_REQUEST unless the ids all belong to the caller,
		// cover every row, and each got its own ordinal; e.g. ids [5, 5, 7] against rows 5, 6, 7
		// return two rows and fail.
		if(idList.size() != contentSearchResultList.size() || contentSearchResultList.size() != contentSearchResults.size()
				||ordinalNumberList.size() != idList.size()) {
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
		}
		
		// Each request entry is matched to its row by id in a nested loop; only the rows loaded by
		// id are modified and saved.
		updateOrdinalNumbers.forEach(ordinalNumber -> {
			contentSearchResultList.forEach(contentSearchResult->{
				if(contentSearchResult.getId().equals(ordinalNumber.getId())) {
					contentSearchResult.setOrdinalNumber(ordinalNumber.getOrdinalNumber());
				}
			});
		});
		
		contentSearchResultService.saveAndUpdate(contentSearchResultList);
		return responseUtil.successResponse(contentSearchResultList);
	}
	/**
	 * Attaches an existing button of the caller to the setting as a relative button with the given
	 * action type and trimmed label.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/add-button",method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> addButtonToSearchResultSetting(@Valid @RequestBody RelativeButtonRequest relativeButtonRequest,
																			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		
		// The action type is resolved to its enum before any lookup, and its value is what is
		// passed on to the helper.
		Constant.ActionType actionType = Constant.ActionType.getEnum(relativeButtonRequest.getActionType());
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);

		// The button must belong to the caller's company and service admin, otherwise
		// ERR_BUTTON_NOT_FOUND.
		Button button = buttonService.getByIdAndCompanyIdAndServiceAdminId(relativeButtonRequest.getButtonId(),authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(button, APIStatus.ERR_BUTTON_NOT_FOUND);
		
		// The helper builds the relative button from the setting id and button id; the two nulls
		// fill arguments this handler leaves empty, and whatever the helper returns is the
		// response.
		RelativeButton relativeButton = buttonHelper.createRelativeButton(actionType.getValue(), button.getId(), searchResultSetting.getId(), null, null,relativeButtonRequest.getLabel().trim(),authUser.getCompanyId(),authUser.getServiceAdminId());
		return responseUtil.successResponse(relativeButton);
	}
	/**
	 * Updates one relative button, which must belong both to the caller and to the caller's
	 * setting.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update-button/{id}",method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateButtonSearchResultSetting(@PathVariable(name = "id")Long id,
																			@Valid @RequestBody UpdateRelativeButtonRequest updateRelativeButton,
																			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);

		// Scoping by setting id as well as company and service admin keeps buttons of other
		// settings out of reach.
		RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingId(id,authUser.getCompanyId(),authUser.getServiceAdminId(),searchResultSetting.getId());
		ValidatorUtil.notNull(relativeButton,  APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);
		// The helper applies the request and returns the relative button, which replaces the local
		// reference and becomes the response.
		relativeButton = buttonHelper.updateButton(updateRelativeButton, relativeButton,authUser,authUser.getServiceAdminId());
		
		return responseUtil.successResponse(relativeButton);
	}
	
	/**
	 * Returns one relative button with the same ownership and setting checks as the update
	 * handler.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/detail-button/{id}",method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getButtonSearchResultSetting(@PathVariable(name = "id")Long id,
																		@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);

		RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingId(id,authUser.getCompanyId(),authUser.getServiceAdminId(),searchResultSetting.getId());
		ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);
		
		return responseUtil.successResponse(relativeButton);
	}
	/**
	 * Deletes a relative button by setting its status to INACTIVE and saving it, so the row
	 * remains in the table.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName(),"
			+ "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete-button/{id}",method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteButtonSearchResultSetting(@PathVariable(name = "id")Long id,
																			@AuthSession AuthUser authUser) {
		Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(),ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchResultSetting searchResultSetting = searchResultSettingService.getByCompanyIdAndServiceAdminId(authUser.getCompanyId(),authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchResultSetting, APIStatus.ERR_SEARCH_RESULT_SETTING_NOT_FOUND);
		
		RelativeButton relativeButton = relativeButtonService.getByIdAndCompanyIdAndServiceAdminIdAndSearchResultSettingId(id,authUser.getCompanyId(),authUser.getServiceAdminId(),searchResultSetting.getId());
		ValidatorUtil.notNull(relativeButton, APIStatus.ERR_RELATIVE_BUTTON_NOT_FOUND);
		// Only the status changes; the label, action type and links to the button and setting stay
		// as they were.
		relativeButton.setStatus(INACTIVE.getValue());
		
		relativeButtonService.saveAndUpdate(relativeButton);
		
		return responseUtil.successResponse("DELETE OK");
	}
}
