/*
 * Gathers the relative request paths of the remote API as public static final strings, one per
 * operation, so each path is written in one place. The class holds no state and has no methods: it
 * builds no URL and sends no request, and every constant begins with a slash so it can be joined
 * to a host. Most paths sit under /owner and carry a vN version segment; the few that use another
 * root or version form are noted where they appear.
 */
package com.miritor.system.bookend.api.util;

/**
 * 「Bookend」APIのパス定義クラス
 */
public class BeAPIName {
	
	//セッション開始リクエストAPI
	public static final String LOGIN_API = "/owner/npuser/v1/authenticate";
	public static final String CREATE_SESSION = "/owner/npuser/session/v1/open";
			
	//セッション結果チェックAPI
	public static final String CONFIRM_SESSION = "/owner/npuser/session/v1/check";
	public static final String CLOSE_SESSION = "/owner/npuser/session/v1/close";
	public static final String FULL_TEXT_SEARCH = "/owner/es_content_pages/v2/search";
	/**
	 * This uses the same resource as CONTENTS_INFO_SEARCH_ALL below, but at v3 rather than v2, so
	 * the two constants can change version independently.
	 */
	public static final String CONTENTS_INFO_SEARCH = "/owner/es_content_info/v3/search";
	public static final String CONTENTS_INFO_SEARCH_ALL = "/owner/es_content_info/v2/search";
	
	
	//コンテンツDL認証トークン取得リクエストAPI
	public static final String GET_TOKEN = "/owner/onlineview/token/v1/get";
	public static final String CONFIRM_TOKEN = "/owner/onlineview/token/v1/check";
	/**
	 * This one is rooted at /onetime instead of /owner, unlike the token paths beside it.
	 */
	public static final String CREATE_TOKEN = "/onetime/token/v1/create";
	
	//ユーザー情報登録API
	public static final String CREATE_USER = "/owner/npuser/v1/create";
		
	public static final String UPDATE_USER = "/owner/npuser/v1/update";	
	public static final String TAG_NP_USER = "/owner/nptag/tag/v1/tag";
	public static final String UNTAG_NP_USER = "/owner/nptag/tag/v1/untag";
	/**
	 * This differs from CREATE_CONTENT_GROUP below in both path (group/content-group vs
	 * contentgroup) and version, so the two constants are not interchangeable.
	 */
	public static final String CREATE_CONTEND_GROUP = "/owner/group/content-group/v2/create";
	public static final String CREATE_API_KEY = "/owner/apikey/v1/create";
	public static final String UPDATE_API_KEY = "/owner/apikey/v1/update";
	public static final String CREATE_NPTAG_DATA = "/owner/nptag/data/v1/create";
	public static final String CREATE_CONTENT_GROUP = "/owner/contentgroup/v1/create";
	public static final String UPDATE_NPTAG_DATA = "/owner/nptag/data/v1/update";
	
	public static final String GET_NPTAG_DATA = "/owner/nptag/data/v1/get";
	public static final String DELETE_NPTAG_DATA = "/owner/nptag/data/v1/delete";
	
	public static final String UPDATE_CONTENT_INFO = "/owner/content/info/v2/update";
	/**
	 * This ends at contentgroup/v1/getList, whereas LIST_CONTENT_GROUP below adds a content
	 * segment before v1.
	 */
	public static final String GET_LIST_CONTENTGROUP = "/owner/contentgroup/v1/getList";
	public static final String ADD_CONTENT_GROUP = "/owner/contentgroup/content/v1/add";
	public static final String GET_CONTENT_DETAIL = "/owner/content/info/v3/get";
	public static final String DELETE_CONTENT = "/owner/content/v1/delete";
	public static final String UPDATE_CONTENT_GROUP = "/owner/contentgroup/v1/update";
	public static final String LIST_CONTENT_GROUP ="/owner/contentgroup/content/v1/getList";
	/**
	 * The path is an update endpoint under contentgroup/content.
	 */
	public static final String REMOVE_CONTENT_OUT_GROUP = "/owner/contentgroup/content/v1/update";
	public static final String DELETE_USER = "/owner/npuser/v1/delete";
	
	public static final String DELETE_STAFF = "/owner/staff/v1/delete";
	public static final String GET_LIST_STAFF = "/owner/staff/v1/getList";
	public static final String CREATE_STAFF = "/owner/staff/v1/create";
	public static final String UPDATE_STAFF = "/owner/staff/v1/update";
	/**
	 * This path has no /owner prefix and no version segment.
	 */
	public static final String GET_APP_AUTH_TOKEN = "/RequestCustomAuthToken";
	
	public static final String ADD_CONTENTS_NEW_REVERSION = "/owner/revision/v1/add";
	/**
	 * This and GET_DOWNLOAD_ID put a dotted v1.0 version after an api segment, unlike the vN form
	 * used elsewhere.
	 */
	public static final String ADD_USER_WEB_LIBRARY_CONTENT = "/api/v1.0/AddUserWebLibraryContents";
	
	public static final String GET_DOWNLOAD_ID = "/cloudlib/api/v1.0/GetDownloadID";
	
	public static final String GET_USER_ID = "/owner/user/id/v1/get";
	
	public static final String GET_AUTH_USER_INFO = "/owner/npuser/v1/get";
	
}
