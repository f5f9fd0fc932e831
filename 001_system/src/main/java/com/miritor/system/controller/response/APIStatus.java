/*
 * Defines the fixed set of statuses the API layer reports, each pairing a numeric code with an
 * English message and an optional Japanese message. Code names a constant directly, or gets one
 * from a number through getEnum, which scans the constants in declaration order. The numbers are
 * grouped by range: 2xx for outcomes that are not failures, 4xx for rejected requests and reached
 * limits, 5xx for server failures, the 600s for tokens, sessions, accounts and permissions, and
 * 700 upward for domain validation and lookup errors. The enum holds no mutable state, since every
 * field is final and of an immutable type.
 */
package com.miritor.system.controller.response;

/**
 * Declaration order matters to getEnum, which returns the first constant whose code matches, and
 * to values() and ordinal(). Adding new constants at the end of the list keeps the ordinals of
 * existing ones unchanged.
 */
public enum APIStatus {

	/**
	 * Only OK and NO_RESULT use the 2xx range. NO_RESULT's 201 means an exhausted result set, not
	 * HTTP's created resource, so the numbers follow HTTP's shape while their meanings are set
	 * here alone.
	 */
	OK(200, "OK", ""),
	NO_RESULT(201, "No more result.", ""),
	
	/**
	 * The 400 to 433 block covers rejected input and reached limits. Several messages embed a
	 * concrete rule, such as the 1MB size in ERR_FILE_BIG or the yyyy/MM/dd pattern in
	 * ERR_DATE_FORMAT. That text only describes the rule and nothing in this enum enforces it, so
	 * editing a message changes no behavior.
	 */
	ERR_BAD_REQUEST(400, "Bad request", ""),
	ERR_UNAUTHORIZED(401, "Unauthorized or Access Token is expired", ""),
	ERR_FORBIDDEN(403, "Forbidden! Access denied", ""),
	ERR_NOT_FOUND(404, "Not Found", ""),
	/**
	 * Code 405 means an oversized file here, not HTTP's method-not-allowed, so a code in this enum
	 * may differ in meaning from the HTTP status with the same number.
	 */
	ERR_FILE_BIG(405, "File size not larger 1MB", ""),
	ERR_BAD_PARAMS(406, "Bad parameters", ""),
	ERR_NAME_ALREADY_EXISTED(407, "Name Already existed", ""),
	ERR_DATE_FORMAT(408, "Wrong date format yyyy/MM/dd", ""),
	ERR_DATE_RANGE(409, "The from date must be before the to date", ""),
	ERR_API_KEY_INVALID(410, "Invalid access key", ""),
	ERR_EXPORT_LOG(411, "Cannot export CSV logs", ""),
	ERR_INVALID_FILE(412, "Invalid file", ""),
	ERR_EMAIL_ALREADY_EXISTED(413, "Email Already existed", ""),
	ERR_DOMAIN_ALREADY_EXISTED(414, "Domain Already existed", ""),
	ERR_DOMAIN_INVALID(415, "Invalid Domain format", ""),
	ERR_UPDATE_BOTH(416, "You are logging by ipAddress , Please change both username and password for update", ""),
	ERR_USER_IS_LIMITED(417, "The service admin has reached its maximum number of users", ""),
	ERR_INPUT_MATCH_VALUE_INVALID(418, "Input Match Value Invalid", ""),
	ERR_INPUT_SEARCH_FIELD_INVALID(419, "Input Search Field Invalid", ""),
	ERR_CONTENT_IS_LIMITED(420, "The company has reached its maximum number of content", ""),
	ERR_EMAIL_AND_IP_ADDRESS_FAIL(421, "Please input ID / Password or IP address", ""),
	ERR_GROUP_LOGGING_BY_IPADDRESS(422, "Group logging by IP address", ""),
	ERR_GROUP_LOGGING_BY_ID_PASSWORD(423, "Group logging by ID / Password", ""),
	ERR_USER_HAS_EXCEEDED(424, "Max user has exceeded", ""),
	/**
	 * The 30-minute duration is fixed message text, and nothing in this enum ties it to any actual
	 * lockout period.
	 */
	ERR_BLOCKED(425, "Your account was blocked 30 minutes", ""),
	ERR_CONTENT_HAS_EXCEEDED(426, "Max content has exceeded", ""),
	/**
	 * This is one of the few entries in the 4xx block with a Japanese message. getJaDescription
	 * returns that text here, while for entries declared with "" it returns an empty string rather
	 * than null.
	 */
	ERR_USER_GROUP_IS_LIMITED(427, "The user group has reached its maximum number of users", "ユーザーグループの最大ユーザー数を超えています"),
	ERR_USER_COMPANY_IS_LIMITED(428, "The company has reached its maximum number of users", "最大ユーザー数に達しました"),
	ERR_IP_ADDRESS_INVALID(429, "IP address invalid format", ""),
	ERR_USER_GROUP_USED(430, "User Group is being used", ""),
	ERR_USER_GROUP_NOT_AUTO_LOGIN(431, "This user group not auto login", ""),
	ERR_RANGE_IP_ADDRESS(432, "IP address range that conflicts with one that is already set for a different User Group", ""),
	/**
	 * This constant sits in the error block but has no ERR_ prefix. The prefix is therefore not a
	 * reliable sign of failure, and the numeric range is a better guide.
	 */
	MAXIMUM_NUMBER_IP_ADDRESS(433, "The maximum number of IP address is 10", ""),

	
	/**
	 * Codes 500 to 502 report server-side failures. Of these, only 502 carries a Japanese message.
	 */
	ERR_INTERNAL_SERVER(500, "Internal Server Error", ""),
	ERR_CREATE_MODEL(501, "Create model error", ""),
	ERR_BOOKEND(502, "Bookend Api Error", "Bookend API エラー"),

	/**
	 * Codes 600 to 614 cover tokens, sessions, account state and permissions. Codes 600, 601 and
	 * 602 keep a missing token, a malformed token and an expired token apart, so each case can be
	 * reported separately.
	 */
	ERR_TOKEN_NOT_FOUND(600, "Access token not found", ""),
	ERR_INVALID_TOKEN(601, "Access token is invalid", ""),
	ERR_TOKEN_EXPIRED(602, "Access token is expired", ""),
	ERR_SESSION_DATA_INVALID(603, "Session data invalid", ""),
	ERR_SESSION_NOT_FOUND(604, "Session not found", ""),
	ERR_ACCOUNT_INVALID(605, "Invalid account", ""),
	ERR_CREATE_USER_SESSION(606, "Create User Session fail", ""),
	ERR_CREATE_ADMIN_SESSION(607, "Create Admin Session fail", ""),
	ERR_CREATE_COMPANY(608, "Create company fail", ""),
	ERR_INVALID_PASSWORD(609, "Wrong current password", ""),
	ERR_CHANGE_PASSWORD(610, "This password is currently in use , please change !", ""),
	ERR_INVALID_ROLE(611, "Invalid role access. You do not have permission to do this action", ""),
	ERR_REFRESH_TOKEN(612, "Can not refresh access token", ""),
	ERR_UPDATE_USER(613, "Can update user", ""),
	ERR_PERMISSION(614, "You do not have permission to do this action", ""),

	/**
	 * From 700 on, the codes are domain validation and lookup failures. Entries without the ERR_
	 * prefix also share this range, such as DEFAULT_MAX_USER, CONTENT_HAS_BEEN_ADDED_TO_FAVORITES
	 * and USER_EXPIRED.
	 */
	ERR_INCORRECT_MODEL_DATA(700, "Incorrect model data", ""),
	ERR_USER_NOT_FOUND(701, "User not found.", ""),
	ERR_PASSWORD_NOT_MATCH(702, "Password doesn't match", ""),
	ERR_COMPANY_NOT_FOUND(703, "Company not found", "会社が見つかりません"),
	ERR_CONTENT_SEARCH_RESULT_EXISTED(704, "Content Search Result Field existed", ""),
	ERR_SEARCH_BOX_IS_BEING_USED(705, "Search box is being used", ""),
	ERR_IMPORT_FILE_NOT_FOND(706, "Import file not found", ""),
	/**
	 * This constant (707) is separate from ERR_EMAIL_ALREADY_EXISTED (413) even though the
	 * messages are close, and only this one has Japanese text. The code a caller receives depends
	 * on which constant the caller picks.
	 */
	ERR_EMAIL_ALREADY_EXISTS(707, "Email already existed", "メールアドレスは既に存在します"),
	ERR_INVALID_EMAIL_FORMAT(708, "Invalid email format", "メールアドレス形式は無効です"),
	ERR_TAB_EXISTED(709, "Tab already existed", ""),
	ERR_SPLIT_FAIL(710, "Error at split", ""),
	ERR_SEARCH_RESULT_SETTING_NOT_FOUND(711, "Search Result Setting not found", ""),
	ERR_UPLOAD_FILE_NOT_FOUND(712, "Upload file not found", ""),
	ERR_USER_GROUP_NOT_FOUND(713, "User Group not found", "ユーザーグループが見つかりません"),
	ERR_NAME_USER_GROUP_EXISTED(714, "Name user Group already existed", ""),
	ERR_USER_NAME_EXISTED(715, "User name already existed", ""),
	ERR_NAME_EXISTED(716, "Name already existed", ""),
	ERR_IPADDRESS_EXISTED(717, "IpAddress already existed", ""),
	ERR_IPV4_NOT_VALID(718, "The IP address isn't valid", ""),
	ERR_CONTENT_NOT_FOUND(719, "Content not found", "コンテンツが見つかりません"),
	ERR_CONTENTS_ID_EXISTED(720, "ContentsID already existed", ""),
	ERR_SEARCH_BOX_NOT_FOUND(721, "SearchBox not found", ""),
	ERR_PAGE_TITLE_NOT_FOUND(722, "Page title not found.", ""),
	ERR_SEARCH_BOX_EXISTED(723, "SearchBox already existed", ""),
	ERR_SEARCH_BOX_USED(724, "SearchBox already used", ""),
	ERR_TAB_NOT_FOUND(725, "Tab not found", ""),
	ERR_ORDER_NUMBER_EXISTED(726, "Content Search Result OrderNumber existed", ""),
	ERR_CONTENT_SEARCH_RESULT_NOT_FOUND(727, "Content Search Result Not Found", ""),
	ERR_LABEL_ALREADY_EXISTED(728, "Label already existed", ""),
	ERR_TITLE_ALREADY_EXISTED(729, "Title already existed", ""),
	ERR_FILE_NOT_FOND(730, "File not found", ""),
	ERR_FILE_SIZE_EMPTY(731, "File size empty", ""),
	ERR_DETAIL_PARAM_FIELD_EXISTED(732, "Content Detail Param Field existed", ""),
	ERR_DETAIL_PARAM_ORDER_NUMBER_EXISTED(733, "Content Detail Param OrderNumber existed", ""),
	ERR_ORDINAL_NUMBER_EXISTED(734, "Ordinal Number Existed", ""),
	ERR_ORDINAL_NUMBER_INVALID(735, "Ordinal Number invalid", ""),
	ERR_CONTENT_DETAIL_PARAM_NOT_FOUND(736, "Content Detail Param Not Found", ""),
	ERR_CREATE_ONETIME_TOKEN_FAIL(737, "Cannot create one time token", ""),
	ERR_CREATE_BOOKEND_SESSION_FAIL(738, "Cannot create bookend session", ""),
	ERR_BE_USER_NOT_FOUND(739, "BookEnd User Not Found", ""),
	ERR_CONTENT_ENCODING(740, "Content is being encrypted", ""),
	ERR_NAME_CONTENT_GROUP_EXISTED(741, "Name content group existed", ""),
	ERR_CONTENT_GROUP_NOT_FOUND(742, "Content group not found", "コンテンツグループがありません"),
	ERR_CONTENT_GROUP_NOT_FOUND_OR_DUPLICATE(743, "Content group not found or ContentGroup duplicate", ""),
	ERR_MAX_LENGTH(744, "Max length title page is 255 characters", ""),
	ERR_CONTENT_CAN_NOT_VIEW(745, "Content Cannot View", ""),
	ERR_ANOTHER_CSV_FILE_IMPORTING(746, "Another CSV file is being imported", ""),
	ERR_CONTENT_GROUP_USED(747, "Content Group is being used", ""),
	ERR_USER_GROUP_CANNOT_DELETE(748, "This user group cannot be deleted", ""),
	ERR_CONTENT_GROUP_CANNOT_DELETE(749, "This content group cannot be deleted", ""),
	ERR_SESSION_MAX(750, "Session reach Maximum ", ""),
	ERR_HEADER_NOT_FOUND(751, "Header not found.", ""),
	ERR_BODY_NOT_FOUND(752, "Body not found.", ""),
	ERR_INPUT_NOT_FOUND(753, "Input not found.", ""),
	ERR_FOOTER_NOT_FOUND(754, "Footer not found.", ""),
	ERR_LINK_NOT_FOUND(755, "Link not found.", ""),
	ERR_BUTTON_NOT_FOUND(756, "Button not found.", ""),
	ERR_TAB_SETTING_NOT_FOUND(757, "Tab setting not found.", ""),
	ERR_CONTENT_SEARCH_RESULT_SETTING_NOT_FOUND(758, "Content search result setting not found.", ""),
	ERR_RELATIVE_BUTTON_NOT_FOUND(759, "Relative Button not found", ""),
	/**
	 * Codes 760 to 771 pair each English message with a Japanese one. The lengths stated in the
	 * text, 32 for passwords and 225 for email and params, are descriptive only.
	 */
	ERR_PASSWORD(760, "Password required", "パスワードは必須です"),
	ERR_PASSWORD_INVALID_FORMAT(761, "Password invalid format", "パスワードの書式が無効です"),
	ERR_MAX_LENGTH_PASSWORD(762, "Max length of Password is 32 characters", "パスワードの最大長は32文字です"),
	ERR_FULL_NAME(763, "Full Name is Empty", "フルネームは空です"),
	ERR_MAX_LENGTH_FULL_NAME(764, "Length of Full Name is 2 to 64 characters", "フルネーム長エラー"),
	ERR_USER_GROUP_REF_CODE(765, "UserGroup RefCode is required", "ユーザーグループの紹介コードが必要です"),
	ERR_MAX_LENGTH_EMAIL(766, "Max length Email is 225 characters", "メールの最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM01(767, "Max length of param 01 is 225 characters", "param 01の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM02(768, "Max length of param 02 is 225 characters", "param 02の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM03(769, "Max length of param 03 is 225 characters", "param 03の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM04(770, "Max length of param 04 is 225 characters", "param 04の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM05(771, "Max length of param 05 is 225 characters", "param 05の最大長は225文字です"),
	ERR_USER_LOGIN_BY_IP_ADDRESS(772, "User login by Ip Address", ""),	
	DEFAULT_MAX_USER(773, "Default max user is 1", ""),
	ERR_LAYOUT_SETTING_NOT_FOUND(774, "Layout setting not found.", ""),
	ERR_BE_CONTENT_ID_INVALID(775, "ContentsId invalid.", "無効なコンテンツID"),
	ERR_TITLE_REQUEST(776, "Title is empty" , "タイトルが空です"),
	ERR_AUTHOR_REQUEST(777, "Author is empty" , "著者は空です"),
	ERR_MAX_LENGTH_TITLE(778, "Max length of Title is 225 characters", "タイトルの最大長は225文字です"),
	ERR_MAX_LENGTH_AUTHOR(779, "Max length of Author is 225 characters", "著者の最大長は225文字です"),
	ERR_MAX_LENGTH_KEYWORDS(780, "Max length of Keywords is 225 characters", "キーワードの最大長は225文字です"),
	ERR_MAX_LENGTH_DISTRIBUTOR_NAME(781, "Max length of distributorName is 225 characters", "ディストリビューター名の最大長は225文字です"),
	ERR_DUPLICATE_SEARCH_BOX_FULL_TEXT_SEARCH(782, "Only one search box for full text search", ""),
	CONTENT_HAS_BEEN_ADDED_TO_FAVORITES(783, "Content has been added to favorites.", ""),
	ERR_INVALID_USER_NAME_FORMAT(784, "UserName Invalid format", "ユーザー名の形式が無効です"),
	/**
	 * Codes 785 and 788 both report a taken username with different numbers, as do 413 and 707 for
	 * email, so a client matching on code has to recognise whichever one the server sends.
	 */
	ERR_USER_NAME_ALREADY_EXISTS(785, "UserName already existed", ""),
	IP_ADDRESS_NOT_FOUND(786, "IP Address not found", ""),
	ERR_NOT_ALLOW_TO_ACCESS_API(787, "Not allow to access API", ""),
	ERR_USERNAME_ALREADY_EXISTED(788, "Username Already existed", ""),
	ERR_CHANGE_EMAIL(789, "This email is currently in use , please change !", ""),
	ERR_SORT_FIELD_EXISTED(790, "Sort Field existed", ""),
	ERR_SORT_FIELD_NOT_FOUND(791, "Sort Field Not Found", ""),
	/**
	 * Codes 792 and 793 together describe a username of 6 to 64 characters. As elsewhere, the
	 * bounds exist only in the message text.
	 */
	ERR_MAX_LENGTH_USERNAME(792, "Max length of UserName is 64 characters", "ユーザー名の最大長は64文字です"),
	ERR_MIN_LENGTH_USERNAME(793, "Min length of UserName is 6 characters", "ユーザー名の最小の長さは6文字です"),
	ERR_EMAIL_NOT_FOUND(794, "Email not found", ""),
	ERR_MAX_LENGTH_PARAM1(795, "Max length of param_1 is 225 characters", "param_1の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM2(796, "Max length of param_2 is 225 characters", "param_2の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM3(797, "Max length of param_3 is 225 characters", "param_3の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM4(798, "Max length of param_4 is 225 characters", "param_4の最大長は225文字です"),
	ERR_MAX_LENGTH_PARAM5(799, "Max length of param_5 is 225 characters", "param_5の最大長は225文字です"),
	/**
	 * Two password-length pairs exist side by side: 801 with 762 states 8 to 32 characters, and
	 * 802 with 800 states 4 to 16 for the weak variant. The caller decides which range is reported
	 * by choosing the constant.
	 */
	ERR_MAX_LENGTH_PASSWORD_WEAK(800, "Max length of Password is 16 characters", "パスワードの最大長は16文字です"),
	ERR_MIN_LENGTH_PASSWORD(801, "Min length of Password is 8 characters", "パスワードの最小の長さは8文字です"),
	ERR_MIN_LENGTH_PASSWORD_WEAK(802, "Min length of Password is 4 characters", "パスワードの最小の長さは4文字です"),
	CANNOT_ADD_USER_GROUP_IP_ADDRESS(803, "Can't add User Group login with Ip Address because the company doesn't apply that", ""),
	ERR_CUSTOM_LOGIN_NOT_FOUND(804, "Login page settings not found", ""),
	/**
	 * No constant has code 805, so getEnum(805) throws IllegalArgumentException. The same happens
	 * for 818, which falls between ERR_SUB_END (817) and ERR_SUB_START_END_INVALID (819).
	 */
	ERR_BANNER_NOT_FOUND(806, "Banner not found", ""),
	ERR_CANNOT_DELETE_SORT_FIELD(807, "Cannot delete Sort Field", ""),
	ERR_CUSTOM_SENT_EMAIL_NOT_FOUND(808, "Custom Sent Email not found", ""),
	ERR_BODY_SENT_MAIL_INVALID(809, "Body Sent Email Invalid", ""),
	ERR_WATERMARK_NOT_FOUND(810, "Watermark not found", ""),
	/**
	 * USER_EXPIRED and USER_HAS_BEEN_LOCKED (830) describe failed access even though their names
	 * lack the ERR_ prefix.
	 */
	USER_EXPIRED(811, "User access to the system has expired", ""),
	ERR_TYPE_EMPTY(812, "Subscription Type is Empty", "サブスクリプションタイプは空です"),
	ERR_TYPE_INVALID(813, "Subscription Type Invalid", "購読タイプ無効です"),
	ERR_SUB_START_EMPTY(814, "Subscription Start is Empty", "購読開始は空です"),
	ERR_SUB_END_EMPTY(815, "Subscription End is Empty", "サブスクリプション終了は空です"),
	ERR_SUB_START(816, "Subscription Start Invalid format", "サブスクリプションは無効なフォーマットを開始します"),
	ERR_SUB_END(817, "Subscription End Invalid format", "購読終了無効なフォーマット"),
	ERR_SUB_START_END_INVALID(819, "SubscriptionEnd must be after SubscriptionStart", "サブスクリプション終了日は、現在の日付と購読開始後のものでなければなりません"),
	ERR_SUB_START_INVALID(820, "SubscriptionStart must be after currentDate", "購読開始は現在の日付の後になければなりません"),
	ERR_CG_START_EMPTY(821, "ContentGroup Start is Empty", "コンテンツグループの開始は空です"),
	ERR_CG_END_EMPTY(822, "ContentGroup End is Empty", "コンテンツグループの終了は空です"),
	ERR_CG_START_INVALID(823, "ContentGroup Start invalid", "コンテンツグループ開始日が無効です"),
	ERR_CG_END_INVALID(824, "ContentGroup End invalid", "コンテンツグループの終了日無効です"),
	ERR_CG_DATE_INVALID(825, "ContentGroup date invalid", "コンテンツグループの日付無効です"),
	ERR_CONTENT_START_END_INVALID(826, "ContentGroupEnd must be after ContentGroupStart", "コンテンツグループの終了日は、現在の日付とコンテンツグループの開始日の後でなければなりません"),
	ERR_CONTENT_START_INVALID(827, "ContentGroupEnd must be after currentDate", "コンテンツグループの終了日は現在の日付の後になければなりません"),
	ERR_DATA_RECORD(828, "Data Record is missing", "データレコードが欠落しています"),
	ERR_PRINTABLE_CONTENT(829, "Printable Content is invalid", "印刷可能なコンテンツが無効です"),
	USER_HAS_BEEN_LOCKED(830, "user has been locked", ""),
	ERR_SUBSCRIPTION_PLAN_NOT_FOUND(831, "Subscription plan is not found", ""),
	ERR_MANAGE_COUPON_NOT_FOUND(832, "Manage coupon is not found", ""),
	ERR_INVALID_NAME_FORMAT(833, "Name Invalid format", ""),
	ERR_COUPON_HAS_REACHED_ITS_MAXIMUM_NUMBER(834, "The coupon has reached its maximum number ", ""),
	ERR_COUPON_INVALID(835, "The coupon is invalid!_", ""),
	SUBSCRIPTION_PLAN_BEEN_REGISTERED(836, "Subscription plan has been registered by the user", ""),
	ERR_USER_SUBSCRIPTION_PLAN_NOT_FOUND(837, "User subscription plan not found", ""),
	CANNOT_DELETE_SUBSCRIPTION_PLAN_BEEN_REGISTERED(838, "Cannot Delete subscription plan when  being registered by the user", ""),
	CANNOT_VIEW_CONTENT(839, "Cannot view content. please register subscription plan allow view this content", ""),
	CANNOT_ADD_FAVORITES(840, "Cannot add favorites. please register subscription plan", ""),
	ERR_CARD_INVALID(841, "Invalid card", ""),
	ERR_PAYMENT_VERIFYING(842, "Your payment is verifying", ""),
	ERR_DRARITO_API_SETTING(843, "Api setting information of Drarito is invalid!", ""),
	ERR_CONTENT_GROUP_REF_CODE(844, "Content Group RefCode is required", "コンテンツグループ参照コードが必要"),
	ERR_DISCOUNT_ORDINAL_NOT_FOUND(845, "Discount ordinal is not found", ""),
	ERR_DUPLICATE_ORDINAL(846, "Ordinal is duplicated", ""),
	ERR_DUPLICATE_SUBSCRIPTION_DISCOUNT(847, "Subscription discount is duplicated", ""),
	ERR_SERVICE_ADMIN_NOT_FOUND(848, "Service Admin is not found", ""),
	ERR_PATH_ALREADY_EXISTED(849, "Path already existed", ""),
	ERR_PATH_NOT_FOUND(850, "Path is not found", ""),
	ERR_SERVICE_ADMIN_REACH_MAX_CONTENT(851, "Service Admin has reached maximum content", "サービス管理者が最大コンテンツに達しました"),
	ERR_INVALID_PATH(852, "Invalid service admin path", ""),
	ERR_WRONG_URL(853, "Wrong URL", ""),
	ERR_MAX_REFERRER_URL(854, "Maximum referrer URL is 5", ""),
	ERR_REFERRER_URL_NOT_FOUND(855, "Referrer URL is not found", ""),
	ERR_PAYMENT_SETTING_NOT_FOUND(856, "Payment Setting is not found", ""),
	ERR_PAYMENT_FAIL(857, "Payment fail", ""),
	ERR_SUBSCRIPTION_PLAN_SETTING_NOT_FOUND(858, "Subscription plan setting is not found", ""),
	ERR_GMO_API_SETTING(859, "Api setting information of Gmo is invalid!", ""),
	ERR_CHILD_ACCOUNT(860, "Child account cannot login", ""),
	ERR_NO_EMAIL(861, "Your account do not have email", ""),
	ERR_NOT_REGISTER(862, "You have not registered URSS account", ""),
	ERR_TERMS_AND_CONDITION_NOT_FOUND(863, "Terms and condition is not found!", ""),
	ERR_AUTHORIZE_CODE_INVALID(864, "Authorize code is invalid", ""),
	ERR_DOMAIN_DUPLICATED(865, "Domain of service admin is duplicated", ""),
	ERR_PAYMENT_GATEWAY_NOT_VALID(866, "Payment gateway is invalid", ""),
	ERR_CONFIRM_ORDER(867,"Confirm order faild", ""),
	ERR_TRANSACTION_NOT_FOUND(868, "Transaction was not found", ""),
	ERR_CREATE_ORDER_RECEIVE_FAIL(869, "Create order receive fail", ""),
	/**
	 * Messages in this area, such as "Payment amount is zero…", describe cases that are refused.
	 * The constant only names the case and decides nothing itself.
	 */
	PAYMENT_ZERO_AND_FREE_TERM(870, "Payment amount is zero or have free time is not support", ""),
	ERR_PAYMENT_IS_PROCESSING(871, "The payment is processing", ""),
	ERR_PERIODIC_PAYMENT_CODE_NOT_FOUND(872, "Periodic payment code was not found", ""),
	GAKKEN_SERVICE_CODE_NOT_FOUND(873, "Gakken service code was not found", ""),
	GAKKEN_PRIVILEGE_ACCESS_NOT_FOUND(874, "Gakken privilege was not found", ""),
	ERR_CREATE_FILE_TSV_FAIL(875, "Create tsv file fail", ""),
	ERR_UPLOAD_FILE_FAIL(876, "Upload file fail", ""),
	ERR_RESULT_FILE_NOT_CORRECT(877, "Result file is error", ""),
	ERR_DOWNLOAD_RESULT_FILE_FAIL(878, "Download result file fail", ""),
	ERR_DIRECTORY_NOT_EXIST(879, "Directory don't exist", ""),
	ERR_NUMBER_FREE_TERM_TOO_LARGE(880, "Number Free term is greater 60", ""),
	ERR_EXIST_SUBSCRIPTION_PLAN_NOT_CANCEL(881, "Exist subcription plan was not canceled", ""),
	ERR_TRANSACTION_NOT_FOUND_WITH_SHOP_ORDER_NO(882, "Not found transaction with shop order no", ""),
	ERR_DATE_FORMAT_BILLING_REPORT(883, "error date format, date format should be yyyy-MM-dd", ""),
	ERR_REFUND_FAIL(884, "Refund fail", ""),
    ERR_MAXIMUM_GAKKEN_PRICE(885, "Maximum price is 1000000", ""),
    ERR_ZONE_ID(886,"ZoneId is error", ""),
    ERR_TOKEN(887,"Token is error", ""),
    ERR_CODE(888,"Code is error", ""),
    ERR_MICROSOFT_NAME_EMPTY(889, "Microsoft name is empty", ""),
    ERR_LOGIN_ID(890, "Login user id is error", ""),
    ERR_LOGIN_ID_ALREADY_EXISTED(891, "Login user id is already existed", ""),
    ERR_INVALID_USER_NAME_OR_EMAIL_FORMAT(892, "Invalid format of email or username", "メールアドレスまたはユーザー名の形式が無効です"),
    ERR_USER_SERVICE_IS_LIMITED(893, "Service has reached maximum number of user", "サービスのユーザー数が最大に達しました"),
	GAKKEN_ID_ALREADY_EXIST(894, "GakkenId is already exist", "GakkenIdはすでに存在します"),
	ERR_MAX_LENGTH_GIDPK(895,"Max length of gidpk is 255 characters", "gidpk の最大長は 255 文字です"),
	ERR_GAKKEN_ID_NOT_EXIST(896, "Gakken Id not exist", "学研IDが存在しません"),
	ERR_BE_USER_ID_EXISTED(897, "Be userId already exist", "ユーザーIDはすでに存在します"),
	ERR_NOT_REGISTER_GAKKEN_MEMBER(898,"Not Register Gakken Member", "会員登録がございません。お問い合わせください。"),
	ERR_NOTIFICATION_NOT_FOUND(899, "Notification was not found", ""),
	/**
	 * The 5MB size here and the limit of 10 files in 901 are message text only. ERR_FILE_BIG
	 * states 1MB for its own case, so the two messages give different limits.
	 */
	ERR_FILE_SIZE(900, "File size is must less than 5MB", ""),
	ERR_EXCEED_MAXIMUM_NUMBER_FILE(901, "Number of file is must be less than 10", ""),
	ERR_MUST_ADD_CARD(902, "Please add card to buy this subscription", ""),
	CANNOT_DOWNLOAD_CONTENT(903, "Can't download the content", ""),
	ERR_TIME_ZONE(904, "time zone is not correct", ""),
	ERR_HASH_TAG_EXISTED(905, "Hash tag is existed", ""),
	ERR_HASH_TAG_NOT_EXISTED(906, "Hash tag does exist", ""),
	ERR_HASH_TAG_SETTING_NOT_FOUND(907, "Hash tag setting not found", ""),
	ERR_DATE_SEARCH_TERM_FORMAT(908, "Wrong date format yyyy-MM-dd", ""),
	ERR_COMPANY_TYPE_INVALID(909, "Company type invalid", ""),
	ERR_NOT_ALLOW_SEARCH_MULTIPLE_HASH_TAG(910, "not allow to select multiple hash tag", ""),
	ERR_NOT_ALLOW_REGISTER_USER(911, "not allow to register user", ""),
	EXPORT_FILE_FAIL(912, "Export file fail", ""),
	PUBLISH_DATE_INVALID(913, "Publish date invalid", ""),
	ERR_GAKKEN_AWS_PAYMENT_NOT_FOUND(914, "Gakken AWS Payment is not found", ""),
	ERR_ACCOUNT_TYPE_INVALID(915, "Account type invalid", ""),
	ERR_UNPUBLISHED_CONTENT(916, "Unpublished Content", ""),
	/**
	 * The semicolon ends the constant list. Adding an entry means turning it into a comma and
	 * putting the semicolon after the new last constant, followed by the fields and methods.
	 */
	ERR_SEO_SETTING_NOT_FOUND(917, "Seo setting not found", "");

	/**
	 * getEnum matches on this number. If two constants shared a code, the one declared later could
	 * never be reached by number.
	 */
	private final int code;
	/**
	 * English message returned by getDescription. For many entries it is the only message text,
	 * because their Japanese value is empty.
	 */
	private final String description;
	/**
	 * Japanese message returned by getJaDescription. Constants declared with "" return that empty
	 * string, not null.
	 */
	private final String jaDescription;

	/**
	 * Enum constructors are implicitly private and run once per constant when the class
	 * initialises. This one stores the three arguments without checking them.
	 */
	private APIStatus(int code, String description, String jaDescription) {
		this.code = code;
		this.description = description;
		this.jaDescription = jaDescription;
	}
	
	/**
	 * The numeric code that getEnum compares against. It is declared per constant and does not
	 * depend on the constant's ordinal.
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the English message exactly as declared, including any trailing space, as in
	 * ERR_SESSION_MAX.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the Japanese message. A caller choosing a language must handle an empty string for
	 * constants declared with "", such as OK.
	 */
	public String getJaDescription() {
		return jaDescription;
	}
	
	/**
	 * values() builds a new copy of the constants array on every call. The loop then compares
	 * codes in declaration order and returns the first match. For example, getEnum(404) passes OK,
	 * NO_RESULT, ERR_BAD_REQUEST, ERR_UNAUTHORIZED and ERR_FORBIDDEN, then returns ERR_NOT_FOUND.
	 * There is no cache, so each lookup does a linear scan over every constant in the worst case.
	 */
	public static APIStatus getEnum(int code){
	    for(APIStatus v : values())
	        if(v.getCode() == code) return v;
	    // A code with no constant, such as 0, 805 or 818, ends the scan and throws an
	    // IllegalArgumentException with no message. A caller turning an outside number into a
	    // status must catch this or check the number first.
	    throw new IllegalArgumentException();
	}
}
