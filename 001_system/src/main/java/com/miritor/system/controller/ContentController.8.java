package com.miritor.system.controller;
import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.CustomPair;
import com.miritor.system.controller.model.reponse.PagingResponse;
import com.miritor.system.controller.model.request.ContentSearchRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.SearchTerm;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.ContentHelper;
import com.miritor.system.helper.SearchTermHelper;
import com.miritor.system.helper.ServiceAdminHelper;
import com.miritor.system.service.search_term.SearchTermService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javax.validation.constraints.Min;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Content search endpoints: plain and full-text search, public and
 * authenticated variants, which validate the company and service admin,
 * record search keywords or terms, and return paged results.
 */
@Validated
@RestController
@RequestMapping("/api/v1/content")
public class ContentController extends AbstractBaseController {

	// helpers
	@Autowired
	private ContentHelper contentHelper;
	@Autowired
	private ServiceAdminHelper serviceAdminHelper;
	@Autowired
	private SearchTermHelper searchTermHelper;

	// services
	@Autowired
	private SearchTermService searchTermService;

	/**
	 * Handles search functionality for public users.
	 *
	 * @param searchRequests List of search request objects, each containing either a search value or a list of content group IDs.
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param sortBy The field by which results should be sorted (must not be DESCRIPTION or TOC).
	 * @param isNewSearch Flag to track whether the search is new or repeated (default: false).
	 * @param isMobileApp Build flag for the mobile app.
	 * @return ResponseEntity containing paginated search results.
	 */
	@RequestMapping(path = "/public/search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getPublicSearch(
			@RequestBody List<ContentSearchRequest> searchRequests,
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortBy,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp) {

		// Prevent sorting by DESCRIPTION or TOC fields
		if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
			// Rejecting the sort field here, before any lookup or save, means a request with a
			// disallowed sort field records no keywords.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If the search request list is not empty and it's marked as a new search,
		// we need to save the search keywords
		if (!searchRequests.isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			// Company and service admin come from one lookup by domain and path. An omitted path
			// reaches the lookup as an empty string.
			Company company = pair.getValue1();

			// The company is checked first, so when both are missing the caller gets
			// ERR_COMPANY_NOT_FOUND rather than the service admin error.
			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// If every request carries content group IDs, this list stays empty and nothing is
			// saved, but the search below still runs.
			List<String> keyWords = new ArrayList<>();
			for (ContentSearchRequest searchRequest : searchRequests) {

	            // Only requests without a content group ID list add a keyword. A request with a
	            // non-empty list is a group filter and contributes no text.
	            if (searchRequest.getContentGroupIdList() == null || searchRequest.getContentGroupIdList().isEmpty()) {
	            	// Values are trimmed and lower-cased before the distinct step, so " Java ",
	            	// "java" and "JAVA " collapse into the single keyword "java".
	            	keyWords.add(searchRequest.getValue().trim().toLowerCase());
	            }
			}

			// Remove duplicate keywords to avoid redundant storage
			keyWords = keyWords.stream().distinct().collect(Collectors.toList());

			// Store the keywords as search terms
			if (!keyWords.isEmpty()) {
				// Keywords are stored only after both lookups pass and before the search call, and
				// only when is_new_search is true. Repeated paging calls with the flag false add
				// nothing.
				searchTermHelper.saveKeywordsSearch(
						keyWords,
						serviceAdmin
				);
			}
		}

		// Fetch paginated search results based on the keywords, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentSearch(
				searchRequests,
				domain,
				path,
				contentGroupId,
				page,
				size,
				isAsc,
				sortBy,
				null,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Secured version of the search API, accessible by authenticated users
	 * with GROUP_USER or END_USER roles.
	 *
	 * @param searchRequests List of search request objects, each containing either a search value or a list of content group IDs.
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param sortBy The field by which results should be sorted (must not be DESCRIPTION or TOC).
	 * @param isNewSearch Flag to track whether the search is new or repeated (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @param authUser The authenticated user session object.
	 * @return ResponseEntity containing paginated search results.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), " +
	           "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
	@RequestMapping(path = "/search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getSearch(
			@RequestBody List<ContentSearchRequest> searchRequests,
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortBy,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
			@AuthSession AuthUser authUser) {

		// Prevent sorting by unsupported fields
		if (sortBy == Constant.SearchField.DESCRIPTION.getValue() || sortBy == Constant.SearchField.TOC.getValue()) {
			// This runs before any keyword is saved, so a rejected sort field leaves no search
			// record.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If the search request list is not empty and it's marked as a new search,
		// we need to save the search keywords
		if (!searchRequests.isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			// An omitted path reaches the lookup as an empty string, the same as in the public
			// variant.
			Company company = pair.getValue1();

			// The company check comes first, so a missing company is reported even when the
			// service admin is missing too.
			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			List<String> keyWords = new ArrayList<>();
			for (ContentSearchRequest searchRequest : searchRequests) {

	            // Requests that carry content group IDs are filters and add no keyword. An
	            // all-filter body saves nothing but is still searched.
	            if (searchRequest.getContentGroupIdList() == null || searchRequest.getContentGroupIdList().isEmpty()) {
	            	// Normalising before the distinct step merges entries that differ only in case
	            	// or surrounding spaces, for example " Java " and "java".
	            	keyWords.add(searchRequest.getValue().trim().toLowerCase());
	            }
			}

			// Remove duplicate keywords to avoid redundant storage
			keyWords = keyWords.stream().distinct().collect(Collectors.toList());

			// Store the keywords as search terms
			if (!keyWords.isEmpty()) {
				// Keywords are attached to the service admin from the domain and path lookup, not
				// to the session user.
				searchTermHelper.saveKeywordsSearch(
						keyWords,
						serviceAdmin
				);
			}
		}

		// Retrieve the actual content search results
		PagingResponse pagingResponse = contentHelper.contentSearch(
				searchRequests,
				domain,
				path,
				contentGroupId,
				page,
				size,
				isAsc,
				sortBy,
				authUser,
				isMobileApp
		);
		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Handles full text search requests for public users.
	 *
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param searchKey The keyword to search for (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param sortField The sorting field (cannot be DESCRIPTION or TOC).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param isNewSearch Flag to indicate whether this is a new search (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @return ResponseEntity containing paginated full text search results.
	 */
	@RequestMapping(path = "/public/full-text-search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getFullTextSearchPublic(
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortField,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp) {
		// Prevent sorting by DESCRIPTION or TOC
		if (sortField == Constant.SearchField.DESCRIPTION.getValue()
				|| sortField == Constant.SearchField.TOC.getValue()) {
			// Rejected before the search term lookup, so a bad sort field never creates or updates
			// a search term.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If a valid search key is provided and it's flagged as a new search,
		// save the search term
		if (!searchKey.trim().isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			// A blank or whitespace-only search_key skips this block entirely, yet the full-text
			// search below still runs with that key.
			Company company = pair.getValue1();

			// The company is checked before the service admin, so a missing company wins when both
			// are absent.
			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// Format current UTC date to check if this keyword was already searched today
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// A new formatter is built per request because SimpleDateFormat is not thread-safe.
			// The yyyy-MM-dd string is the per-day bucket for search terms. It is formatted in the
			// JVM default time zone from the value convertToUTC returns, so the day boundary
			// depends on both.
			String today = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));

			// Try to find an existing search term for the same keyword, company, and service admin for today
			List<SearchTerm> searchTerms = searchTermService.getBySearchValueAndCompanyIdAndServiceAdminId(
					searchKey.trim().toLowerCase(),
					company.getId(),
					serviceAdmin.getId(),
					today
			);

			// When several rows match keyword, company, service admin and day, only the first is
			// updated. The lookup uses the trimmed, lower-cased key, while the helper below
			// receives search_key as sent.
			SearchTerm searchTerm = searchTerms.isEmpty() ? null : searchTerms.get(0);

			// Update the existing search term, or create a new one if none was found
			searchTerm = searchTermHelper.createOrUpdateSearchTerm(
					searchTerm,
					serviceAdmin,
					searchKey
			);

			// Save (insert or update) the searchTerm entity
			searchTermService.save(searchTerm);
		}

		// Fetch paginated search results based on the search key, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentFullTextSearch(
				domain,
				path,
				contentGroupId,
				searchKey,
				page,
				size,
				null,
				sortField,
				isAsc,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}

	/**
	 * Handles full text search requests for authenticated users.
	 *
	 * @param domain The domain name (mandatory).
	 * @param path The path identifying the service admin (optional).
	 * @param contentGroupId The content group ID to search within (optional).
	 * @param searchKey The keyword to search for (optional).
	 * @param page The current page number (default: 1).
	 * @param size The number of records per page (default: 5).
	 * @param sortField The sorting field (cannot be DESCRIPTION or TOC).
	 * @param isAsc Sort direction (true for ascending, false for descending).
	 * @param isNewSearch Flag to indicate whether this is a new search (default: false).
	 * @param isMobileApp Build flag for the mobile app (optional, default: false).
	 * @param authUser The authenticated user's session object.
	 * @return ResponseEntity containing paginated full text search results.
	 */
	@PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName(), " +
	           "T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName())")
	@RequestMapping(path = "/full-text-search", method = RequestMethod.POST)
	public ResponseEntity<RestAPIResponse> getFullTextSearch(
			@RequestParam(name = "domain") String domain,
			@RequestParam(name = "path", required = false, defaultValue = "") String path,
			@RequestParam(name = "content_group_id", required = false) Long contentGroupId,
			@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "page", required = false, defaultValue = "1") int page,
			@Min(value = 1, message = "{fieldName} default is {value}")
			@RequestParam(name = "size", required = false, defaultValue = "5") int size,
			@RequestParam(name = "sort_field", required = false, defaultValue = "1") int sortField,
			@RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
			@RequestParam(name = "is_new_search", required = false, defaultValue = "false") boolean isNewSearch,
			// Build flag
			@RequestParam(name = "is_mobile_app", required = false, defaultValue = "false") boolean isMobileApp,
			@AuthSession AuthUser authUser) {
		// Prevent sorting by DESCRIPTION or TOC
		if (sortField == Constant.SearchField.DESCRIPTION.getValue()
				|| sortField == Constant.SearchField.TOC.getValue()) {
			// Checked before any search term work, so a rejected request changes no stored term.
			throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Cannot sort DESCRIPTION or TOC");
		}

		// If a valid search key is provided and it's flagged as a new search,
		// save the search term
		if (!searchKey.trim().isEmpty() && isNewSearch) {

			// Retrieve Company and ServiceAdmin based on domain and path
			// These are needed to associate the search term with a specific company/service admin
			CustomPair<Company, ServiceAdmin> pair = serviceAdminHelper.getCompanyAndServiceAdmin(domain, path);
			// An empty or whitespace-only search_key never reaches this lookup. The search below
			// still runs with it.
			Company company = pair.getValue1();

			// The company error takes precedence over the service admin error when both are
			// missing.
			ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);

			ServiceAdmin serviceAdmin = pair.getValue2();
			ValidatorUtil.notNull(serviceAdmin, APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

			// Format current UTC date to check if this keyword was already searched today
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The formatter is created per call because SimpleDateFormat is not thread-safe. The
			// resulting yyyy-MM-dd string keys one search term row per keyword per day.
			String today = simpleDateFormat.format(DateUtil.convertToUTC(new Date()));

			// Try to find an existing search term for the same keyword, company, and service admin for today
			List<SearchTerm> searchTerms = searchTermService.getBySearchValueAndCompanyIdAndServiceAdminId(
					searchKey.trim().toLowerCase(),
					company.getId(),
					serviceAdmin.getId(),
					today
			);

			// Only the first of several same-day matches is updated. The lookup key is trimmed and
			// lower-cased, but the helper is given search_key unchanged.
			SearchTerm searchTerm = searchTerms.isEmpty() ? null : searchTerms.get(0);

			// Update the existing search term, or create a new one if none was found
			searchTerm = searchTermHelper.createOrUpdateSearchTerm(
					searchTerm,
					serviceAdmin,
					searchKey
			);

			// Save (insert or update) the searchTerm entity
			searchTermService.save(searchTerm);
		}

		// Fetch paginated search results based on the search key, filters, and pagination parameters
		PagingResponse pagingResponse = contentHelper.contentFullTextSearch(
				domain,
				path,
				contentGroupId,
				searchKey,
				page,
				size,
				authUser,
				sortField,
				isAsc,
				isMobileApp
		);

		// Return a success response with the paginated result
		return responseUtil.successResponse(pagingResponse);
	}
	
}
