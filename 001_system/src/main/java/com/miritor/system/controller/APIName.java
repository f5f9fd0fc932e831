/*
 * Collects the URL path pieces and the JSON media type that controllers pass to Spring request
 * mapping annotations, as interface fields that are implicitly public static final. Full base
 * paths that begin with /api/v1 go on a controller class, shorter suffixes go on its methods, and
 * Spring joins the two: BodyController maps BODY_API with UPDATES to PUT /api/v1/body/update.
 * Segments written as {id} are URI template variables that a handler binds by that name.
 */
package com.miritor.system.controller;

public interface APIName {
    /**
     * Usable as a produces or consumes value, declaring JSON with an explicit UTF-8 charset.
     */
    String CHARSET = "application/json;charset=utf-8";

    /**
     * A bare variable segment, so a method mapped to it alone matches the class base path followed
     * by one segment such as /5.
     */
    String ID = "/{id}";

    /**
     * The full base paths below write out /api/v1 themselves instead of building on this constant,
     * so changing it moves none of them.
     */
    String BASE_API_URL = "/api/v1";
    String PUBLIC = "/public";
    String GET_LIST = "/list";
    String GET_PAGE = "/page";
    String GET_PAGE_CONTENT_PARAM = "/page-content-param";
    /**
     * This suffix and the ones below that carry their own {id} need the handler to bind id as a
     * path variable to read the segment's value.
     */
    String DETAIL_CONTENT_PARAM = "/detail-content-param/{id}";
    String ADD = "/add";
    String ADD_BUTTON = "/add-button";
    String UPDATE_BUTTON = "/update-button/{id}";
    String DETAIL_BUTTON = "/detail-button/{id}";
    String DELETE_BUTTON = "/delete-button/{id}";
    String UPLOAD_ADD = "/upload-add";
    String USER_CHANGE_EMAIL = "/change-email/{id}";
    String USER_CHANGE_PASSWORD = "/change-password";
    String UPDATE = "/update/{id}";
    /**
     * UPDATE and UPDATES differ only by the {id} segment; BodyController uses UPDATES because it
     * finds the record from the session, not from the path.
     */
    String UPDATES = "/update";
    String COPY = "/copy";
    String DELETE = "/delete/{id}";
    String CANCEL = "/cancel/{id}";
    /**
     * BodyController maps its GET to the literal /detail rather than to this constant, so
     * /api/v1/body/detail takes no id, while DETAIL would require one.
     */
    String DETAIL = "/detail/{id}";
    String DETAILS = "/details";
    String GET_ALL = "/all";
    String FORGOT_PASSWORD = "/forgot-password";
    String RESET_PASSWORD = "/reset-password/{id}";
    /**
     * The names UPlOAD_LOGO and UPlOAD_FAVICON use a lowercase l, and references must spell them
     * exactly that way.
     */
    String UPlOAD_LOGO= "/upload-logo";
    String UPlOAD_FAVICON= "/upload-favicon";
    String SEARCH = "/search";
    String UPDATE_SEARCH_RESULT_SETTING = "/update-search-result";
    String UPDATE_CONTENT_SEARCH_RESULT = "/update-content-search-result/{id}";
    String VIEW_SETTINGS = "/view-settings";
    String GET_PAGE_DETAIL_PARAM = "/page-detail-param";
    String VIEWER_TOKEN = "/viewer-token";
    String OPEN_TYPE = "/open-type";
    String UPLOAD_CSV_FILE = "/upload-csv";
    String EXPORT = "/export-csv";
    String EXPORT_STATUS = "/export-csv-status";
    String GET_LIST_GROUP = "/content-group-list";
    /**
     * AUTH_API is a full base path placed among the suffixes; only its /api/v1 prefix tells the
     * two kinds apart.
     */
    String AUTH_API = "/api/v1/auth";
    String LOGIN = "/login";
    String LOGOUT = "/logout";
    String DOWNLOAD_TEMPLATE = "/download-template";
    String DOWNLOAD_FILE_ERROR = "/download-file-error";
    String IP_ADDRESS_LOGIN = "/ip-address-login";
    String IP_ADDRESS_AUTO_LOGIN = "/ip-address-auto-login";
    String RESET_LAYOUT_SETTING = "/reset-layout-setting";
    String FULL_TEXT_SEARCH = "/full-text-search";
    String FAVORITES = "/favorites";
    String NEW = "/new";
    String RECOMMEND = "/recommend";
    String RESET_CONTENT_GROUP = "/reset-content-group";
    String GET_LIST_FAVORITES_RECENTLY_READ = "/favorites-recently-read";
    String ADD_CONTENT_IN_GROUP_NEW = "/add-content-in-group-new";
    String RESET_BANNER = "/reset-banner";
    String RESET_SORT_FIELD = "/reset-sort-field";
    String REPLACE_CONTENT_ID = "/replace-content/{id}";
    String RESET = "/reset";
    /**
     * These suffixes span several segments, so appended to a base path B they produce paths such
     * as B/user/cancel/registered/{id}.
     */
    String USER_REGISTER = "/user/register";
    String USER_REGISTERED_PAGE = "/user/registered/page";
    String USER_REGISTERED_ID = "/user/registered/{id}";
    String USER_CANCEL_REGISTERED_ID = "/user/cancel/registered/{id}";
    String USER_RETRY_CANCEL_REGISTERED_ID = "/user/retry-cancel/registered/{id}";

    //URL api
    String USER_API = "/api/v1/user";
    /**
     * Each of these is meant for a class-level mapping and repeats the /api/v1 prefix as a
     * literal.
     */
    String USER_GROUP_API = "/api/v1/user-group";
    String COMPANY_API = "/api/v1/company";
    String SERVICE_ADMIN_API = "/api/v1/service-admin";
    String IMPORT_CSV_FILE_API = "/api/v1/import-csv-file";
    String IMPORT_GAKKEN_USER_API = "/api/v1/import-gakken-user";
    String CONTENT_API = "/api/v1/content";
    String CONTENT_GROUP_API = "/api/v1/content-group";
    /**
     * CONTENT_GROUP is the suffix form of the same word and, unlike CONTENT_GROUP_API, carries no
     * /api/v1 prefix.
     */
    String CONTENT_GROUP = "/content-group";
    String SORT_FIELD_API = "/api/v1/sort-field";
    String PAGE_TITLE_API = "/api/v1/page-title";
    String SEO_SETTINGS_API = "/api/v1/seo-settings";
    String TAB_API = "/api/v1/tab";
    String SEARCH_BOX_API = "/api/v1/search-box";
    String SEARCH_RESULT_SETTING_API = "/api/v1/search-result-setting";
    String CONTENT_DETAIL_PARAM_API = "/api/v1/content-detail-param";
    String IMPORT_USER_API = "/api/v1/import-user";
    String TERMS_AND_CONDITION = "/api/v1/terms-and-condition";
    String HEADER_API = "/api/v1/header";
    String BODY_API = "/api/v1/body";
    String FOOTER_API = "/api/v1/footer";
    String INPUT_API = "/api/v1/input";
    String BUTTON_API = "/api/v1/button";
    String JTB_API = "/api/v1/jtb";
    String CONTENT_SEARCH_RESULT_SETTING = "/api/v1/content-search-result-setting";
    String TAB_SETTING_API = "/api/v1/tab-setting";
    String TRANSACTION_API = "/api/v1/transaction";
    String LAYOUT_SETTING_API = "/api/v1/layout-setting";
    String CUSTOM_LOGIN_API = "/api/v1/custom-login";
    String BANNER_API = "/api/v1/banner";
    String CUSTOM_SENT_EMAIL_API = "/api/v1/custom-sent-email";
    String WATERMARK_API = "/api/v1/watermark";
    String CLIENT_API = "/api/v1/client";
    String SUBSCRIPTION_PLAN_API = "/api/v1/subscription-plan";
    String MANAGE_COUPON_API = "/api/v1/manage-coupon";
    String REFERRER_LINK_API = "/api/v1/referrer-link";

    /**
     * A second family of multi-segment suffixes. Under USER_API, USER_ADD would give
     * /api/v1/user/user/add, while ADD there gives /api/v1/user/add.
     */
    String USER_CONTENT_GROUP_GET = "/user/content-group/get";
    String USER_CONTENT_GROUP_UPDATE = "/user/content-group/update";
    String CONTENT_GROUP_GET_LIST = "/content-group/get-list";
    String USER_GROUP_GET_LIST = "/user-group/get-list";
    String USER_ADD = "/user/add";
    String USER_GET = "/user/get";
    String USER_PAGE = "/user/page";
    String USER_UPDATE = "/user/update";
    String USER_DELETE = "/user/delete";

    /**
     * From here on, full base paths and their method suffixes are interleaved; the controllers
     * decide which suffix pairs with which base, not this order.
     */
    String DRARITO = "/api/v1/drarito";
    String GMO = "/api/v1/gmo";
    String VERIFY = "/verify";
    String CHARGE = "/charge";
    String ADD_CARD = "/add-card";
    String CHARGE3D = "/charge3D";
    /**
     * Spring MVC path matching is case sensitive by default, so /charge3D-token must be requested
     * with the capital D.
     */
    String CHARGE3D_TOKEN = "/charge3D-token";
    String PAYMENT_RESULT = "/payment-result";
    String CHECK_PROGRESS_PAYMENT = "/check-progress-payment";
    String CHECK_API_SETTING_DRARITO = "/check-api-setting-drarito";
    String CHECK_API_SETTING_GMO = "/check-api-setting-gmo";
    String UPDATE_PAYMENT = "/update-payment";
    String UPDATE_SUBSCRIPTION_PLAN_SETTING = "/update-subscription-plan-setting";
    String UPDATE_REF_CODE = "/update-ref-code";

    String DISCOUNT_ORDINAL = "/api/v1/discount-ordinal";
    String SERVICE = "/service";
    String UPDATE_TOKEN = "/update-token";
    String CONTENT_LAYOUT_DETAIL = "/content-layout-detail";
    String UPDATE_DETAIL_ID = "/update-detail-id";
    String SOCIAL_LOGIN = "/social-login";
    String GAKKEN_ID_LOGIN = "/gakken-id-login";

    String GAKKEN_PAYMENT = "/api/v1/gakken-payment";
    String ORDER_RECEIVE = "/order-receive";
    String CONFIRM_ORDER = "/confirm-order";
    String GET_INFO = "/get-info";
    String USER_SUBSCRIPTION_PLAN_PAGING = "/user-subscription-plan-paging/{id}";
    String TRANSACTION_PAGING_BY_USER = "/transaction-paging/{id}";

    String GET_BILLING_REPORT = "/get-billing-report";
    String REFUND =  "/refund";
    String EXPORT_BILLING_REPORT = "/export-billing-report";
    String EXPORT_BILLING_REPORT_STATUS = "/export-billing-report-status";

    String MICROSOFT_SSO_LOGIN="/microsoft-sso-login";


    String NOTIFICATION_API = "/api/v1/notification";

    String SERIES_CONTENT = "/series-content";
    String ADD_SLIDE = "/add-slide";
    String BANNER_IMAGE_SLIDE = "/banner-image-slide";

    String UPDATE_ORDINAL = "/update-ordinal";

    String CONTENT_DOWNLOAD_SPECIFICATION = "/get-content-download-spec";
    String GAKKEN_USER_INFO = "/gakken-user-info";
    /**
     * EXCEED_SESSION_API, HASH_TAG_SETTING_API, SEARCH_TERM_API and HASH_TAG_API are full base
     * paths mixed in with the suffixes around them.
     */
    String EXCEED_SESSION_API = "/api/v1/exceed-session";
    String GET_ALL_HASH_TAG = "/get-all-hashtag";
    String GET_SEARCH_BOX = "/get-search-box";
    String UPDATE_SEARCH_BOX_HASH_TAG = "/update-search-box-hash-tag";
    /**
     * Despite the constant's name, the path has no update segment: it is
     * /multiple-select-hash-tag.
     */
    String UPDATE_MULTIPLE_SELECT_HASH_TAG = "/multiple-select-hash-tag";
    String HASH_TAG_SETTING_API = "/api/v1/hash-tag-setting";
    String GET_HASH_TAG_SETTING = "/get-hash-tag-setting";
    String SEARCH_TERM_API = "/api/v1/search-term";
    String HASH_TAG_API = "/api/v1/hash-tag";
    String SEARCH_HASH_TAG = "/search-hash-tag";

    String GET_SINGLE_SERVICE = "/get-single-service";
    String SIGN_UP = "/sign-up";
    String SERVICE_PAGE = "/service-page";
}
