/*
 * Serves the search-box REST endpoints: create, partial update, detail, soft delete, a paged list
 * and a full list. Every handler first loads the caller's active company and runs the helper's
 * role check, and it only touches search boxes in the caller's company and service admin. A search
 * box keeps its search fields, match values and matched content group ids as comma-joined strings.
 * Create and update build those strings and check them against the operation, while detail and the
 * paged list split them back into ids to attach content group responses.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.CollectionUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.Constant.Operation;
import com.miritor.system.common.util.Constant.SearchBoxType;
import com.miritor.system.common.util.Constant.SearchField;
import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.common.util.Constant.TypeContentGroup;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;
import com.miritor.system.controller.model.reponse.SearchBoxResponse;
import com.miritor.system.controller.model.request.SearchBoxRequest;
import com.miritor.system.controller.model.request.SearchBoxUpdate;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.SearchBoxHelper;
import com.miritor.system.helper.SearchBoxTabHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.tab.TabService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint is mounted under this path, and responseUtil, which is used but not declared
 * here, comes from AbstractBaseController.
 */
@RestController
@RequestMapping("/api/v1/search-box")

public class SearchBoxController extends AbstractBaseController {

	@Autowired
	SearchBoxService searchBoxService;
	
	@Autowired
	SearchBoxTabService searchBoxTabService;
	
	@Autowired
	SearchBoxTabHelper searchBoxTabHelper;
	
	@Autowired
	TabService tabService;
	
	@Autowired
	ContentGroupService contentGroupService;
	
	/**
	 * The paged list uses it to fetch content group responses for a whole page in one call.
	 */
	@Autowired
	SearchBoxHelper searchBoxHelper;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private CompanyHelper companyHelper;

	/**
	 * Every handler in this class carries the same guard, so only SERVICE_ADMIN or COMPANY_ADMIN
	 * authorities can reach it.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/add", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> addSearchBox(@Valid @RequestBody SearchBoxRequest searchBoxRequest,
														@AuthSession AuthUser authUser){
		
		// The company must exist with ACTIVE status; an inactive or missing company fails with
		// ERR_COMPANY_NOT_FOUND before any other work runs.
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchBoxType type= SearchBoxType.getEnum(searchBoxRequest.getType());
		
		//FullTextSearch type only exists one per service company.
		if(type.getValue() == SearchBoxType.FULL_TEXT_SEARCH.getValue()) {
			// Any existing box of this type for the same company and service admin blocks the
			// request, so each pair can own at most one full-text box.
			List<SearchBox> searchBoxes= searchBoxService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(),
					authUser.getServiceAdminId(), Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue());
			if(!searchBoxes.isEmpty()) {
				throw new ApplicationException(APIStatus.ERR_DUPLICATE_SEARCH_BOX_FULL_TEXT_SEARCH);
			}
		}
		
		// The label is trimmed before the lookup and before it is stored, so " News " clashes with
		// an existing "News".
		SearchBox searchBoxLabel = searchBoxService.getByLabelAndCompanyIdAndServiceAdminId(searchBoxRequest.getLabel().trim(),
				authUser.getCompanyId(), authUser.getServiceAdminId());
		ValidatorUtil.mustNull(searchBoxLabel, APIStatus.ERR_LABEL_ALREADY_EXISTED);
		
		// These four stay null unless the type is COMMON_SEARCH, and createSearchBox then receives
		// nulls for them.
		String matchValues= null;
		String matchContentGroupIds= null;
		String fieldNumberString= null;
		Integer operation= null;
		if(type.getValue() == SearchBoxType.COMMON_SEARCH.getValue()) {
			ValidatorUtil.notNull(searchBoxRequest.getOperation(), APIStatus.ERR_BAD_REQUEST, "Operation is null");
			ValidatorUtil.notNullAndNotEmpty(searchBoxRequest.getSearchFields(), APIStatus.ERR_BAD_REQUEST,
					"Search field is empty");

			// The result is thrown away; the call is kept only for what getEnum does with a value
			// outside the enum.
			Constant.Operation.getEnum(searchBoxRequest.getOperation());
			operation= searchBoxRequest.getOperation();

			// Rejects repeated fields by comparing the list size to its distinct count: [2, 4, 2]
			// has size 3 but 2 distinct values, so it fails.
			if(searchBoxRequest.getSearchFields().size() != searchBoxRequest.getSearchFields().stream().distinct().count()) {
				throw new ApplicationException(APIStatus.ERR_INPUT_SEARCH_FIELD_INVALID);
			}

			List<Integer> searchFields = searchBoxRequest.getSearchFields();
			for (Integer field : searchFields) {
				// Like the operation check above, each field is passed to getEnum only for its
				// check, and the result is not kept.
				Constant.SearchField.getEnum(field);
			}

			// A content group field has to stand alone and cannot use the month, date or year
			// range operations.
			if(searchFields.contains(SearchField.CONTENT_GROUP.getValue())) {
				if(searchBoxRequest.getOperation() == Operation.RANGE_MONTH.getValue()
						|| searchBoxRequest.getOperation() == Operation.RANGE_DATE.getValue()
						|| searchBoxRequest.getOperation() == Operation.RANGE_YEAR.getValue()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "search field content group doesn't"
							+ " support operation year, moth, date");
				}

				if(searchFields.size() > 1) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field content group can't select"
							+ " with other fields");
				}
			}

			// A special content group field has to stand alone and only allows SINGLE_CHOICE.
			if(searchFields.contains(SearchField.SPECIAL_CONTENT_GROUP.getValue())) {
				if(searchBoxRequest.getOperation() != Operation.SINGLE_CHOICE.getValue()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field special content group only "
							+ "support single choice operation");
				}

				if(searchFields.size() > 1) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field special content group can't select"
							+ " with other fields");
				}
			}
			
			//get search field. It can be 1 or more
			fieldNumberString = searchFields.stream()
					.map(String::valueOf)
					.collect(Collectors.joining(","));
			
			//get match value. Require when only operation is single and multi choice.
			if (searchBoxRequest.getOperation() == Operation.SINGLE_CHOICE.getValue()
					|| searchBoxRequest.getOperation() == Operation.MULTIPART_CHOICE.getValue()) {
				//get single search field without content group
				Integer searchFieldWithoutContentGroup= searchFields.stream()
					.filter(searchField -> searchField != SearchField.CONTENT_GROUP.getValue()
					&& searchField != SearchField.SPECIAL_CONTENT_GROUP.getValue()).findFirst().orElse(null);
					
				//match values for the search field
				List<String> values= searchBoxRequest.getMatchValue();
				// A plain field needs at least one match value for a choice operation, whereas a
				// box with only a content-group field skips match values entirely.
				if(searchFieldWithoutContentGroup != null && CollectionUtil.isNullOrEmpty(values)) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
				}

				if(searchFieldWithoutContentGroup != null && CollectionUtil.isNotNullAndNotEmpty(values)) {
					// The distinct and isNotBlank filters cut the count for both repeats and blank
					// entries: ["a", "a"] gives 1 against 2, and ["a", " "] also gives 1 against
					// 2. Distinctness is tested on the raw strings, because trimming only happens
					// when the values are joined below.
					if(values.size() != values.stream().distinct().filter(StringUtils::isNotBlank).count()) {
						throw new ApplicationException(APIStatus.ERR_INPUT_MATCH_VALUE_INVALID);
					}
					
					// Each value is trimmed and joined, so [" red", "blue "] is stored as
					// "red,blue".
					matchValues = values.stream()
							.map(String::trim)
							.collect(Collectors.joining(","));
				}
				
				//match content group
				if(searchFields.contains(SearchField.CONTENT_GROUP.getValue())) {
					// The content group field requires a non-empty id list with a choice
					// operation.
					ValidatorUtil.notNullAndNotEmpty(searchBoxRequest.getMatchContentGroupIdList(), APIStatus.ERR_BAD_REQUEST);
					
					// Repeats are removed first so the count comparison below holds. For example,
					// [5, 5, 7] becomes [5, 7], and both must come back from the query.
					List<Long> contentGroupIdList= searchBoxRequest.getMatchContentGroupIdList().stream().distinct().collect(Collectors.toList());
					// Only groups of the regular content-group type that belong to this company
					// and service admin are counted.
					List<ContentGroup> contentGroupList= contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIdList,
							authUser.getCompanyId(), authUser.getServiceAdminId());
					
					// A shorter result means at least one id is unknown, belongs to someone else
					// or has the wrong type, and that single failure rejects the whole request.
					if(contentGroupList.size() != contentGroupIdList.size()) {
						throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
					}
					
					matchContentGroupIds= contentGroupIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
				}

				if(searchFields.contains(SearchField.SPECIAL_CONTENT_GROUP.getValue())) {
					ValidatorUtil.notNullAndNotEmpty(searchBoxRequest.getMatchContentGroupIdList(), APIStatus.ERR_BAD_REQUEST);

					List<Long> contentGroupIdList= searchBoxRequest.getMatchContentGroupIdList().stream().distinct().collect(Collectors.toList());
					// The special field accepts only these five system group types, and a regular
					// content group id fails the count check.
					List<Integer> cgTypeList= Arrays.asList(TypeContentGroup.NEW_CONTENT.getValue(), TypeContentGroup.RECOMMEND.getValue(),
							TypeContentGroup.RECENTLY_READ.getValue(), TypeContentGroup.MOST_POPULAR.getValue(),
							TypeContentGroup.FAVORITES.getValue());

					List<ContentGroup> contentGroupList= contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(
							authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupIdList, cgTypeList);

					if(contentGroupList.size() != contentGroupIdList.size()) {
						throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
					}

					// Only one content-group field can be present at a time, so this assignment
					// never competes with the one in the regular content group branch.
					matchContentGroupIds= contentGroupIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
				}
			}
		}
		
		// The response returns the entity produced by the helper.
		SearchBox newSearchBox = searchBoxTabHelper.createSearchBox(authUser.getCompanyId(), authUser.getServiceAdminId(),
				searchBoxRequest.getLabel().trim(), operation, matchValues, fieldNumberString, type.getValue(), 
				searchBoxRequest.getIsShowLabel(), matchContentGroupIds);
						
		return responseUtil.successResponse(newSearchBox);
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
	public ResponseEntity<RestAPIResponse> updateSearchBox(@PathVariable(name = "id") Long id,
														   @Valid @RequestBody SearchBoxUpdate searchBoxUpdate,
														   @AuthSession AuthUser authUser) {
		// Same preamble as create: active company, role check, then a box scoped to the caller's
		// company and service admin, or ERR_SEARCH_BOX_NOT_FOUND.
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchBox searchBox= searchBoxService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);
		
		// Every input is optional: a null leaves the stored value unchanged, which gives the
		// endpoint partial-update behaviour.
		if(searchBoxUpdate.getIsShowLabel() != null) searchBox.setShowLabel(searchBoxUpdate.getIsShowLabel());
		
		// A blank label or one equal to the stored label is ignored, so a rename happens only with
		// a real change.
		if(searchBoxUpdate.getLabel() != null && !searchBoxUpdate.getLabel().trim().isEmpty() 
				&& !searchBoxUpdate.getLabel().trim().equals(searchBox.getLabel())) {
			SearchBox searchBoxLabel = searchBoxService.getByLabelAndCompanyIdAndServiceAdminId(searchBoxUpdate.getLabel().trim(),
					authUser.getCompanyId(), authUser.getServiceAdminId());
			// A match on the box's own id is allowed, so it does not count as a clash.
			if(searchBoxLabel != null && !searchBox.getId().equals(searchBoxLabel.getId())) {
				throw new ApplicationException(APIStatus.ERR_LABEL_ALREADY_EXISTED);
			}
			
			searchBox.setLabel(searchBoxUpdate.getLabel().trim());
		}
		
		// Only COMMON_SEARCH boxes carry fields, operations and match values, and other types can
		// change only their label and show-label flag here.
		if(searchBox.getType() == SearchBoxType.COMMON_SEARCH.getValue()) {
			// New fields replace the stored string completely, while an empty or missing list
			// keeps the stored fields.
			if(searchBoxUpdate.getSearchFields() != null && !searchBoxUpdate.getSearchFields().isEmpty()) {
				if(searchBoxUpdate.getSearchFields().size() != searchBoxUpdate.getSearchFields().stream().distinct().count()) {
					throw new ApplicationException(APIStatus.ERR_INPUT_SEARCH_FIELD_INVALID);
				}

				List<Integer> searchFields = searchBoxUpdate.getSearchFields();
				for (Integer field : searchFields) {
					Constant.SearchField.getEnum(field);
				}
				
				String commaNumber = searchFields.stream()
					.map(String::valueOf)
					.collect(Collectors.joining(","));
				searchBox.setSearchFields(commaNumber);
			}

			List<Integer> searchFieldList= null;
			// Every rule below works on the merged state, so the stored string, possibly just
			// replaced, is parsed back: "3,5" becomes [3, 5].
			if(StringUtil.isNotNullAndNotEmpty(searchBox.getSearchFields())) {
				searchFieldList = Arrays.stream(searchBox.getSearchFields().split(",")).map(Integer::parseInt)
						.collect(Collectors.toList());
			}
			// The box must end up with at least one field, whether it came from this request or
			// was already stored.
			ValidatorUtil.notNullAndNotEmpty(searchFieldList, APIStatus.ERR_BAD_REQUEST, "Search fields is empty");
						
			// Without a new operation, the stored operation, match value and content group ids
			// stay as they are, but the field rules at the end still run against them.
			if(searchBoxUpdate.getOperation() != null) {
				Constant.Operation.getEnum(searchBoxUpdate.getOperation());
				
				String matchValues= null;
				String matchContentGroupIds= null;
				
				//get match value. Require when only operation is single and multi choice.
				if (searchBoxUpdate.getOperation() == Operation.SINGLE_CHOICE.getValue()
						|| searchBoxUpdate.getOperation() == Operation.MULTIPART_CHOICE.getValue()) {
					//get single search field without content group
					Integer notContentGroupSearchField = searchFieldList.stream()
						.filter(searchField -> searchField != SearchField.CONTENT_GROUP.getValue()
								&& searchField != SearchField.SPECIAL_CONTENT_GROUP.getValue()).findFirst().orElse(null);
					
					// Values that are not sent again keep the stored ones for the field kind in use.
					matchValues= notContentGroupSearchField != null ? searchBox.getMatchValue() : null;
					// Fields with a content group must stand alone, so only one of the two stored
					// values carries forward and the other becomes null.
					matchContentGroupIds= notContentGroupSearchField == null ? searchBox.getMatchContentGroupIds() : null;

					//both match value and new match value are empty
					if(notContentGroupSearchField != null && StringUtil.isNullOrEmpty(searchBox.getMatchValue())
							&& CollectionUtil.isNullOrEmpty(searchBoxUpdate.getMatchValue())) {
						// Fails only when nothing is stored and nothing new is sent, while a
						// stored value alone is enough to switch operation.
						throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Match value is empty");
					}

					if(notContentGroupSearchField != null && CollectionUtil.isNotNullAndNotEmpty(searchBoxUpdate.getMatchValue())) {
						List<String> values= searchBoxUpdate.getMatchValue();
						// Uses the same rule as create, so repeated or blank entries are refused
						// before the values are trimmed and joined.
						if(values.size() != values.stream().distinct().filter(StringUtils::isNotBlank).count()) {
							throw new ApplicationException(APIStatus.ERR_INPUT_MATCH_VALUE_INVALID);
						}

						matchValues = values.stream()
								.map(String::trim)
								.collect(Collectors.joining(","));
					}
					
					//match content group
					if(searchFieldList.contains(SearchField.CONTENT_GROUP.getValue())) {
						//both match content group id is empty and list new match content group id
						if(StringUtil.isNullOrEmpty(searchBox.getMatchContentGroupIds()) 
								&& CollectionUtil.isNullOrEmpty(searchBoxUpdate.getMatchContentGroupIdList())) {
							// With a content group field, at least one of stored ids or new ids
							// must exist, and new ids replace the stored ones only after they all
							// resolve.
							throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Choice content group search field"
									+ " don't have value to select");
						}

						if(CollectionUtil.isNotNullAndNotEmpty(searchBoxUpdate.getMatchContentGroupIdList())) {
							List<Long> contentGroupIdList= searchBoxUpdate.getMatchContentGroupIdList().stream().distinct().collect(Collectors.toList());
							List<ContentGroup> contentGroupList= contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIdList,
									authUser.getCompanyId(), authUser.getServiceAdminId());

							// Every distinct id must resolve to a regular content group of this
							// company and service admin, or the update fails.
							if(contentGroupList.size() != contentGroupIdList.size()) {
								throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
							}

							matchContentGroupIds= contentGroupIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
						}
					}

					if(searchFieldList.contains(SearchField.SPECIAL_CONTENT_GROUP.getValue())) {
						if(StringUtil.isNullOrEmpty(searchBox.getMatchContentGroupIds())
								&& CollectionUtil.isNullOrEmpty(searchBoxUpdate.getMatchContentGroupIdList())) {
							// The special field has the same need for stored or new ids, but it
							// checks them against the five system group types.
							throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Choice content group search field"
									+ " don't have value to select");
						}

						if(CollectionUtil.isNotNullAndNotEmpty(searchBoxUpdate.getMatchContentGroupIdList())) {
							List<Long> contentGroupIdList= searchBoxUpdate.getMatchContentGroupIdList().stream().distinct().collect(Collectors.toList());
							List<Integer> cgTypeList= Arrays.asList(TypeContentGroup.NEW_CONTENT.getValue(), TypeContentGroup.RECOMMEND.getValue(),
									TypeContentGroup.RECENTLY_READ.getValue(), TypeContentGroup.MOST_POPULAR.getValue(),
									TypeContentGroup.FAVORITES.getValue());

							List<ContentGroup> contentGroupList= contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(
									authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupIdList, cgTypeList);

							if(contentGroupList.size() != contentGroupIdList.size()) {
								throw new ApplicationException(APIStatus.ERR_CONTENT_GROUP_NOT_FOUND);
							}

							matchContentGroupIds= contentGroupIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
						}
					}
				}
				
				// For operations other than single or multiple choice, both locals are still null,
				// so these writes clear any stored match value and content group ids.
				searchBox.setOperation(searchBoxUpdate.getOperation());
				searchBox.setMatchValue(matchValues);
				searchBox.setMatchContentGroupIds(matchContentGroupIds);
			}

			// Runs after the merge, so it checks the operation now on the entity, whether newly
			// sent or kept from storage, against the final field list.
			if(searchFieldList.contains(SearchField.CONTENT_GROUP.getValue())) {
				if(searchBox.getOperation() == Operation.RANGE_MONTH.getValue()
						|| searchBox.getOperation() == Operation.RANGE_DATE.getValue()
						|| searchBox.getOperation() == Operation.RANGE_YEAR.getValue()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "search field content group doesn't"
							+ " support operation year, moth, date");
				}

				if(searchFieldList.size() > 1) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field content group can't select"
							+ " with other fields");
				}
			}

			// Moving a special content group box away from SINGLE_CHOICE fails here even though
			// the new operation has already been set on the in-memory entity.
			if(searchFieldList.contains(SearchField.SPECIAL_CONTENT_GROUP.getValue())) {
				if(searchBox.getOperation() != Operation.SINGLE_CHOICE.getValue()) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field special content group only "
							+ "support single choice operation");
				}

				if(searchFieldList.size() > 1) {
					throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search field special content group can't select"
							+ " with other fields");
				}
			}
		}
		
		// Runs only after every check has passed, because an exception above skips the save.
		searchBoxService.saveAndUpdate(searchBox);
		return responseUtil.successResponse(searchBox);
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getSearchBox(@PathVariable(name = "id") Long id,
														@AuthSession AuthUser authUser) {
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchBox searchBox= searchBoxService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);

		//get name of content group for search box
		List<ContentGroupResponse> contentGroupResponseList= null;
		// Content group names are looked up only for common-search boxes with a choice operation
		// and stored ids, and every other box gets a null list.
		if(searchBox.getType() == SearchBoxType.COMMON_SEARCH.getValue()
				&& StringUtil.isNotNullAndNotEmpty(searchBox.getMatchContentGroupIds())
				&& (searchBox.getOperation() == Operation.SINGLE_CHOICE.getValue()
				|| searchBox.getOperation() == Operation.MULTIPART_CHOICE.getValue())) {
			// Stored ids are parsed in order with repeats removed, so "9,4,9" becomes [9, 4].
			List<Long> contentGroupIds= Arrays.stream(searchBox.getMatchContentGroupIds().split(","))
					.map(Long::parseLong)
					.distinct()
					.collect(Collectors.toList());

			if (CollectionUtil.isNotNullAndNotEmpty(contentGroupIds)) {
				// The stored ids may come from either content-group field, so the query accepts
				// the regular type plus the five system types.
				List<Integer> cgTypeList= Arrays.asList(TypeContentGroup.NEW_CONTENT.getValue(), TypeContentGroup.RECOMMEND.getValue(),
						TypeContentGroup.RECENTLY_READ.getValue(), TypeContentGroup.MOST_POPULAR.getValue(),
						TypeContentGroup.FAVORITES.getValue(), TypeContentGroup.CONTENT_GROUP.getValue());

				List<ContentGroup> contentGroupList= contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(
						authUser.getCompanyId(), authUser.getServiceAdminId(), contentGroupIds, cgTypeList);

				// Keying by id lets the loop below keep the stored order instead of the query's
				// order.
				Map<Long, ContentGroup> contentGroupMap= contentGroupList.stream().collect(Collectors.toMap(
						ContentGroup::getId, Function.identity()));
				contentGroupResponseList= new ArrayList<>();
				// Ids whose group the query no longer returns are skipped, which can make the list
				// shorter than the stored ids.
				for(Long cgId: contentGroupIds) {
					ContentGroup contentGroup= contentGroupMap.get(cgId);
					if(contentGroup != null) {
						ContentGroupResponse contentGroupResponse= new ContentGroupResponse(contentGroup);
						contentGroupResponseList.add(contentGroupResponse);
					}
				}
			}
		}

		SearchBoxResponse searchBoxResponse= new SearchBoxResponse(searchBox);
		// Null stays null here, so non-choice or non-common boxes are sent without a content group
		// list.
		searchBoxResponse.setContentGroupResponseList(contentGroupResponseList);
		return responseUtil.successResponse(searchBoxResponse);
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
	public ResponseEntity<RestAPIResponse> deleteSearchBox(@PathVariable(name = "id") Long id, @AuthSession AuthUser authUser) {
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		SearchBox searchBox = searchBoxService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(),
				authUser.getServiceAdminId());
		ValidatorUtil.notNull(searchBox, APIStatus.ERR_SEARCH_BOX_NOT_FOUND);
		
		//get search box and tab
		List<SearchBoxTab> searchBoxTabList= searchBoxTabService.getAllBySearchBoxId(id);
		// Any tab link blocks deletion with ERR_SEARCH_BOX_IS_BEING_USED, and the links are not
		// removed.
		if(!searchBoxTabList.isEmpty())
			throw new ApplicationException(APIStatus.ERR_SEARCH_BOX_IS_BEING_USED);
				
		//delete search box
		searchBox.setStatus(Status.INACTIVE.getValue());
		// Deletion only sets the status to INACTIVE and saves the box, so the row stays in
		// storage.
		searchBoxService.saveAndUpdate(searchBox);		
		return responseUtil.successResponse("DELETE OK");
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/page", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getListSearchBox(@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
												    		@RequestParam(name = "page", required = false, defaultValue = "1") int page,
												    		@RequestParam(name = "size", required = false, defaultValue = "5") int size,
												    		@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
												    		@AuthSession AuthUser authUser) {
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		// The final false keeps hashtag boxes out. Paging, search key and sort order are passed
		// through unchanged, and the defaults are page 1, size 5 and descending.
		Page<SearchBox> pageSearchBox= searchBoxService.getListByCompanyIdAndServiceAdminIdAndIsForHashTag(authUser.getCompanyId(),
				authUser.getServiceAdminId(), page, size, searchKey, isAsc, false);
		
		// When the page has no content, the response is this empty page, with the source page's
		// pageable and a total of 0.
		Page<SearchBoxResponse> searchBoxResponsePage= new PageImpl<>(new ArrayList<>(), pageSearchBox.getPageable(), 0);
		if(!pageSearchBox.getContent().isEmpty()) {
			List<SearchBoxResponse> searchBoxResponseList= new ArrayList<>();
			// A single call returns content group responses for the whole page as a map keyed by
			// box id, and a box missing from the map gets a null list.
			Map<Long, List<ContentGroupResponse>> mapContentGroupResponseSearchBox= searchBoxHelper.getContentGroupResponseForSearchBoxes(
					pageSearchBox.getContent(), authUser.getCompanyId(), authUser.getServiceAdminId());
			for(SearchBox searchBox: pageSearchBox.getContent()) {
				SearchBoxResponse searchBoxResponse= new SearchBoxResponse(searchBox);
				searchBoxResponse.setContentGroupResponseList(mapContentGroupResponseSearchBox.get(searchBox.getId()));
				searchBoxResponseList.add(searchBoxResponse);
			}
			
			// The total comes from the source page, so the counts stay correct while the content
			// is swapped for response objects.
			searchBoxResponsePage= new PageImpl<>(searchBoxResponseList, pageSearchBox.getPageable(), pageSearchBox.getTotalElements());
		}
		
		return responseUtil.successResponse(searchBoxResponsePage);
	}

	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
			"T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
	@RequestMapping(path = "/list", method = RequestMethod.GET)
	public ResponseEntity<RestAPIResponse> getAllSearchBox(@AuthSession AuthUser authUser) {
		Company company= companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Status.ACTIVE.getValue());
		ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
		companyHelper.checkAuthUserForRoleService(authUser, company);
		// Unlike the paged endpoint, this one returns every non-hashtag box as raw entities,
		// without content group names.
		List<SearchBox> searchBoxList= searchBoxService.getAllByCompanyIdAndServiceAdminIdAndIsForHashTag(authUser.getCompanyId(),
				authUser.getServiceAdminId(), false);
		return responseUtil.successResponse(searchBoxList);
	}
}
