/*
 * Exposes a paged, searchable list of transactions belonging to the signed-in end user or group
 * user. The handler resolves the User entity from the AuthUser through userHelper. It then passes
 * that user's id, the caller's company and service admin ids, the search text, the paging values
 * and the sort flag to transactionService.getPageByUserId, and returns the resulting page.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.controller.model.reponse.TransactionResponse;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.User;
import com.miritor.system.helper.UserHelper;
import com.miritor.system.service.transaction.TransactionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/transaction")
public class TransactionController extends AbstractBaseController {
    @Autowired
    private TransactionService transactionService;

    @Autowired
    private UserHelper userHelper;

    /**
     * Every query parameter is optional; a bare GET /api/v1/transaction/page searches with an
     * empty key, page 1, size 5, and the sort flag false bound to isAsc.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).END_USER.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).GROUP_USER.getName())")
    @RequestMapping(path = "/page", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getPageTransaction(@RequestParam(name = "search_key", required = false, defaultValue = "") String searchKey,
                                                                @RequestParam(name = "sort", required = false, defaultValue = "false") boolean isAsc,
                                                                @RequestParam(name = "page", required = false, defaultValue = "1") int page,
                                                                @RequestParam(name = "size", required = false, defaultValue = "5") int size,
                                                                @AuthSession AuthUser authUser) {

        // The user id comes from the session rather than a request parameter, so callers can list
        // only their own transactions.
        User user = userHelper.getUser(authUser);

        Page<TransactionResponse> transactionResponses = transactionService.getPageByUserId(user.getId(), authUser.getCompanyId(), authUser.getServiceAdminId(),
                searchKey, page, size, isAsc);

        return responseUtil.successResponse(transactionResponses);
    }

}
