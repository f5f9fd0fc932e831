package com.miritor.system.common.util;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;

import java.util.Arrays;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

/**
 * Code lists shared by the whole system. Every list carries an int code (getValue/getLevel);
 * getEnum(code) rejects an unknown or missing code with ApplicationException(ERR_BAD_PARAMS).
 */
public final class Constant {

    private Constant() {
    }

    private static <E extends Enum<E>> E find(E[] values, Integer code, ToIntFunction<E> codeOf) {
        if (code != null) {
            for (E e : values) {
                if (codeOf.applyAsInt(e) == code) return e;
            }
        }
        throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
    }

    public enum Status {
        INACTIVE(0, "INACTIVE"), ACTIVE(1, "ACTIVE"), DEACTIVE(2, "DEACTIVE"), EXPIRED(3, "EXPIRED"), CANCEL(4, "CANCEL");
        private final int value; private final String name;
        Status(int value, String name) { this.value = value; this.name = name; }
        public int getValue() { return value; }
        public static Status getEnum(Integer value) { return find(values(), value, Status::getValue); }
        /** Name of a status code, or null when the code is unknown. */
        public static String getName(int value) {
            for (Status s : values()) if (s.value == value) return s.name;
            return null;
        }
    }

    public enum SystemRole {
        SYSTEM_ADMIN(1, "SYSTEM_ADMIN"), COMPANY_ADMIN(2, "COMPANY_ADMIN"), SERVICE_ADMIN(3, "SERVICE_ADMIN"),
        GROUP_USER(4, "GROUP_USER"), END_USER(5, "END_USER");
        private final int level; private final String name;
        SystemRole(int level, String name) { this.level = level; this.name = name; }
        public int getLevel() { return level; }
        public String getName() { return name; }
        public static SystemRole getEnum(Integer level) { return find(values(), level, SystemRole::getLevel); }
    }

    public enum TypeContentGroup {
        CONTENT_GROUP(1), NEW_CONTENT(2), MOST_POPULAR(3), FAVORITES(4), RECENTLY_READ(5), RECOMMEND(6);
        private final int value;
        TypeContentGroup(int value) { this.value = value; }
        public int getValue() { return value; }
        public static TypeContentGroup getEnum(Integer value) { return find(values(), value, TypeContentGroup::getValue); }
    }

    public enum SentEmailType {
        REGISTER_USER(1), FORGOT_PASSWORD(2), CONFIRM_ORDER(3), CANCEL_SUBSCRIPTION(4), CANCEL_USER_ACCOUNT(5),
        RENEWAL_FAIL(6), NOTIFY_RENEWAL(7), PAYMENT_PROCESS(8);
        private final int value;
        SentEmailType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SentEmailType getEnum(Integer value) { return find(values(), value, SentEmailType::getValue); }
    }

    public enum UserLoginType {
        NONE(0), LOGIN(1);
        private final int level;
        UserLoginType(int level) { this.level = level; }
        public int getLevel() { return level; }
        public static UserLoginType getEnum(Integer level) { return find(values(), level, UserLoginType::getLevel); }
    }

    public enum EncodeStatus {
        ENCODING(0), ENCODED(1), ERROR(2);
        private final int value;
        EncodeStatus(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum SearchField {
        TITLE(1, "title"), AUTHOR(2, "author"), KEYWORDS(3, "keywords"), TOC(4, "toc"), DISTRIBUTOR_NAME(5, "distributorName"),
        DESCRIPTION(6, "description"), PARAM_1(7, "param1"), PARAM_2(8, "param2"), PARAM_3(9, "param3"), PARAM_4(10, "param4"),
        PARAM_5(11, "param5"), CONTENT_GROUP(12, "contentGroup"), SPECIAL_CONTENT_GROUP(13, "specialContentGroup");
        private final int value; private final String beField;
        SearchField(int value, String beField) { this.value = value; this.beField = beField; }
        public int getValue() { return value; }
        public String getBeField() { return beField; }
        public static SearchField getEnum(Integer value) { return find(values(), value, SearchField::getValue); }
        /** All codes joined with commas, e.g. "1,2,...". */
        public static String toCommaSeparatedString() {
            return Arrays.stream(values()).map(f -> String.valueOf(f.value)).collect(Collectors.joining(","));
        }
    }

    public enum SortBy {
        CREATE_DATE(1), TITLE(2), AUTHOR(3), KEYWORDS(4), TOC(5), DISTRIBUTOR_NAME(6), DESCRIPTION(7),
        PARAM_1(8), PARAM_2(9), PARAM_3(10), PARAM_4(11), PARAM_5(12);
        private final int value;
        SortBy(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SortBy getEnum(Integer value) { return find(values(), value, SortBy::getValue); }
    }

    /** Bookend sort field names, by the same codes as SortBy. */
    public enum BeSortBy {
        CREATE_DATE(1, "RegistDate"), TITLE(2, "Title"), AUTHOR(3, "Author"), KEYWORDS(4, "Keywords"), TOC(5, "TOC"),
        DISTRIBUTOR_NAME(6, "DistributorName"), DESCRIPTION(7, "Description"), PARAM_1(8, "Param1"), PARAM_2(9, "Param2"),
        PARAM_3(10, "Param3"), PARAM_4(11, "Param4"), PARAM_5(12, "Param5");
        private final int value; private final String name;
        BeSortBy(int value, String name) { this.value = value; this.name = name; }
        public int getValue() { return value; }
        public String getName() { return name; }
        public static BeSortBy getEnum(Integer value) { return find(values(), value, BeSortBy::getValue); }
    }

    public enum DocumentType {
        PDF("pdf"), EPUB("epub");
        private final String type;
        DocumentType(String type) { this.type = type; }
        public String getType() { return type; }
    }

    public enum StatusImport {
        INACTIVE(0), ACTIVE(1), PENDING(2), ERROR(3);
        private final int value;
        StatusImport(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum OptionLogin {
        LOGIN_BY_ID_PASSWORD(1), LOGIN_BY_IP_ADDRESS(2);
        private final int value;
        OptionLogin(int value) { this.value = value; }
        public int getValue() { return value; }
        public static OptionLogin getEnum(Integer value) { return find(values(), value, OptionLogin::getValue); }
    }

    public enum PageType { DEFAULT, DETAILS }

    public enum SearchBoxType {
        COMMON_SEARCH(1), FULL_TEXT_SEARCH(2);
        private final int value;
        SearchBoxType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SearchBoxType getEnum(Integer value) { return find(values(), value, SearchBoxType::getValue); }
    }

    public enum processStatus {
        ON_PROCESS(1), DONE(2), ON_IMPORT(3), STOP_IMPORT(4);
        private final int value;
        processStatus(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum type {
        CSV_CONTENT(1), CSV_USER(2);
        private final int value;
        type(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum ActionType {
        SEARCH(1), VIEW_BOOK(2), DETAIL_VIEW(3);
        private final int value;
        ActionType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static ActionType getEnum(Integer value) { return find(values(), value, ActionType::getValue); }
    }

    public enum LoadContentActionType { PAGING, SCROLL }

    public enum Operation {
        PARTIAL_MATCH(1), EXACT_MATCH(2), SINGLE_CHOICE(3), MULTIPART_CHOICE(4), RANGE_DATE(5), RANGE_MONTH(6), RANGE_YEAR(7);
        private final int value;
        Operation(int value) { this.value = value; }
        public int getValue() { return value; }
        public static Operation getEnum(Integer value) { return find(values(), value, Operation::getValue); }
    }

    public enum SearchResultPagingType {
        SCROLL, PAGING;
        public static boolean isExist(SearchResultPagingType type) {
            return type != null && Arrays.asList(values()).contains(type);
        }
    }

    public enum BannerSlideLinkType { NONE, INTERNAL, EXTERNAL }

    public enum EncodeQueueStatus {
        WAITING(0), ENCODING(1), FINISH(2), ERROR(3);
        private final int value;
        EncodeQueueStatus(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum HorizontalLinkPosition {
        LEFT, CENTER, RIGHT;
        public static boolean isExist(HorizontalLinkPosition position) {
            return position != null && Arrays.asList(values()).contains(position);
        }
    }

    public enum OptionImportUser {
        SKIP_EXISTING(1), OVERWRITE_EXISTING(2);
        private final int value;
        OptionImportUser(int value) { this.value = value; }
        public int getValue() { return value; }
        public static OptionImportUser getEnum(Integer value) { return find(values(), value, OptionImportUser::getValue); }
    }

    public enum PrintableContent {
        DO_NOT_ALLOW(0), ALLOW(1);
        private final int value;
        PrintableContent(int value) { this.value = value; }
        public int getValue() { return value; }
        public static PrintableContent getEnum(Integer value) { return find(values(), value, PrintableContent::getValue); }
    }

    public enum StatusExport {
        PROCESS(1), DONE(2), DOWNLOAD(3);
        private final int value;
        StatusExport(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum DefaultWatermark {
        DEFAULT(1), CUSTOM(2);
        private final int value;
        DefaultWatermark(int value) { this.value = value; }
        public int getValue() { return value; }
        public static DefaultWatermark getEnum(Integer value) { return find(values(), value, DefaultWatermark::getValue); }
    }

    public enum ExportType {
        CONTENT(1), USER(2), BILLING_REPORT(3);
        private final int value;
        ExportType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum SettingLogin {
        NO_REQUIRE(1), VIEW_PAGE(2), VIEW_BOOK(3);
        private final int value;
        SettingLogin(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SettingLogin getEnum(Integer value) { return find(values(), value, SettingLogin::getValue); }
    }

    public enum TypeBanner {
        SLIDE(1), IMAGE(2), MESSAGE(3);
        private final int value;
        TypeBanner(int value) { this.value = value; }
        public int getValue() { return value; }
        public static TypeBanner getEnum(Integer value) { return find(values(), value, TypeBanner::getValue); }
    }

    public enum CouponType {
        PERCENTAGE(0), CURRENCY(1);
        private final int value;
        CouponType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static CouponType getEnum(Integer value) { return find(values(), value, CouponType::getValue); }
    }

    public enum Position {
        TOP(1), BOTTOM(2);
        private final int value;
        Position(int value) { this.value = value; }
        public int getValue() { return value; }
        public static Position getEnum(Integer value) { return find(values(), value, Position::getValue); }
    }

    public enum SortFieldType {
        SORT_FIELD_HOME(1), SORT_FIELD_CONTENT_GROUP(2);
        private final int value;
        SortFieldType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SortFieldType getEnum(Integer value) { return find(values(), value, SortFieldType::getValue); }
    }

    public enum StatusUpdate {
        ADD(1), UPDATE(2), DELETE(3);
        private final int level;
        StatusUpdate(int level) { this.level = level; }
        public int getLevel() { return level; }
    }

    public enum TabType {
        PARAM_SEARCH(1), FULL_TEXT_SEARCH(2);
        private final int value;
        TabType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static TabType getEnum(Integer value) { return find(values(), value, TabType::getValue); }
    }

    public enum ViewPage {
        VIEW_THUMBNAIL(1), PAGE_SEARCH(2);
        private final int value;
        ViewPage(int value) { this.value = value; }
        public int getValue() { return value; }
        public static ViewPage getEnum(Integer value) { return find(values(), value, ViewPage::getValue); }
    }

    public enum DisplaySearchResult {
        LIST(1), THUMBNAIL(2);
        private final int value;
        DisplaySearchResult(int value) { this.value = value; }
        public int getValue() { return value; }
        public static DisplaySearchResult getEnum(Integer value) { return find(values(), value, DisplaySearchResult::getValue); }
    }

    public enum DurationType {
        DAY(1), MONTH(2), YEAR(3);
        private final int value;
        DurationType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static DurationType getEnum(Integer value) { return find(values(), value, DurationType::getValue); }
    }

    public enum LoginType {
        USER_TYPE(1), COMPANY_ADMIN(2), SERVICE_ADMIN(3);
        private final int value;
        LoginType(int value) { this.value = value; }
        public int getValue() { return value; }
        public static LoginType getEnum(Integer value) { return find(values(), value, LoginType::getValue); }
    }

    public enum PagingPosition {
        TOP(1), BOTTOM(2), BOTH(3);
        private final int value;
        PagingPosition(int value) { this.value = value; }
        public int getValue() { return value; }
        public static PagingPosition getEnum(Integer value) { return find(values(), value, PagingPosition::getValue); }
    }

    public enum ParamSeriesContent {
        PARAM_1(1), PARAM_2(2), PARAM_3(3), PARAM_4(4), PARAM_5(5);
        private final int value;
        ParamSeriesContent(int value) { this.value = value; }
        public int getValue() { return value; }
        /** Rejects an unknown code like getEnum does. */
        public static void checkEnum(Integer value) { find(values(), value, ParamSeriesContent::getValue); }
    }

    public enum PositionLink {
        HEADER(1), FOOTER(2);
        private final int value;
        PositionLink(int value) { this.value = value; }
        public int getValue() { return value; }
        public static PositionLink getEnum(Integer value) { return find(values(), value, PositionLink::getValue); }
    }

    public enum PositionProfileUser {
        LEFT(1), RIGHT(2);
        private final int value;
        PositionProfileUser(int value) { this.value = value; }
        public int getValue() { return value; }
        public static PositionProfileUser getEnum(Integer value) { return find(values(), value, PositionProfileUser::getValue); }
    }

    public enum TypeLink {
        INTERNAL(1), EXTERNAL(2);
        private final int value;
        TypeLink(int value) { this.value = value; }
        public int getValue() { return value; }
        public static TypeLink getEnum(Integer value) { return find(values(), value, TypeLink::getValue); }
    }
}
