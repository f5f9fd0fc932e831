/*
 * Declares the calls this system makes to the Bookend service. They cover authentication, content
 * lookup and editing, search, API key and staff management, user sessions, tagging and content
 * groups. Every method except getAppAuthToken takes an API key as its first argument;
 * getAppAuthToken takes an app id and secret instead. Results come back as Bookend response
 * models, lists of them, booleans or strings.
 */
package com.miritor.system.bookend.api;

import com.miritor.system.bookend.api.model.AddUserWebLibraryContentResponse;
import com.miritor.system.bookend.api.model.AppAuthTokenResponse;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.bookend.api.model.BeContentFullTExtSearchPaging;
import com.miritor.system.bookend.api.model.BeContentList;
import com.miritor.system.bookend.api.model.BeContentPaging;
import com.miritor.system.bookend.api.model.BeNpTag;
import com.miritor.system.bookend.api.model.BeOneTimeToken;
import com.miritor.system.bookend.api.model.BeSession;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.bookend.api.model.DownloadIdResponse;
import com.miritor.system.bookend.api.model.GetBookendUserIdResponse;
import com.miritor.system.bookend.api.model.Staff;
import com.miritor.system.bookend.api.model.StaffUpdateResponse;
import com.miritor.system.bookend.api.model.listContentGroup.BeGroup;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Because the interface is Validated, Spring method validation, when it is enabled, throws
 * ConstraintViolationException for a null NotNull argument before the implementation runs.
 * Parameters without the annotation are passed through unchecked; this includes every parameter of
 * the three search methods. NotNull accepts empty strings, so empty keys and ids still reach the
 * implementation.
 */
@Validated
public interface APIService {

    // 1. auth service
    // 1.1 authenticate user credential
    BeUserInfo getAuthUserInfo(@NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String apiKey,
                               @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String userName,
                               @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String password);

    // 1.2. get user id
    GetBookendUserIdResponse getUserId(@NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String apiKey,
                                       @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String userName,
                                       @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String accessToken,
                                       boolean isActive);

    //1.3. Get Download ID
    List<DownloadIdResponse> getDownloadID(@NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String apiKey,
                                           @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String userId,
                                           @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String contentId,
                                           @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String format);


    //1.4. Add User (to Content) to Web Library
    AddUserWebLibraryContentResponse addUserToContentWebLibrary(@NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String apiKey,
                                                                @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String userId,
                                                                @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String contentId,
                                                                @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}") String libraryId);

    //1.5. AppAuth Token
    AppAuthTokenResponse getAppAuthToken(@NotNull String appId,
                                         @NotNull String appSecret,
                                         @NotNull String userName,
                                         @NotNull String password);

    //1.6. GetContentDetail
    BeContentDetail getContentDetail(
            @NotNull String apiKey,
            @NotNull String contentId,
            int LANG_ID);


    //1.7. PUT Content
    boolean updateBeContent(
            @NotNull String apiKey,
            @NotNull String contentId,
            String artTitle,
            String artAlbum,
            String artContentDate,
            String artAbstract,
            String artDescription,
            String langId,
            String userId,
            String artTag,
            String artImage,
            String artVersion,
            String refComment);

    //1.8. Create Content Group
    // Returns the ID of the created Content Group.
    String createContentGroup(@NotNull String apiKey,
                              @NotNull String userId,
                              @NotNull String reference);

    //1.9. CreateBeToken
    // Creates a Bookend Authentication Token.
    BeOneTimeToken createBeToken(@NotNull String apiKey,
                                 int tokenType,
                                 int tokenMinutesValid,
                                 @NotNull String userId,
                                 @NotNull String contentId,
                                 boolean isOneTime);

    //2. Search Endpoints
    //2.1  GetContentSearchAll
    //Get all Public and locked Content by given keyword.
    BeContentPaging getContentSearchAll(
            String apiKey,
            String keyword,
            int contentType,
            String orderBy,
            int limitSearch,
            String sortBy,
            int version,
            int lang_id,
            int pageNum
    );

    //2.2.GetContentSearchInfo
    //Get filtered result on Public and locked Content.
    BeContentPaging getContentInfoSearch(
            String apiKey,
            String keyword,
            int contentType,
            String orderBy,
            int limitSearch,
            int sortBy,
            int version,
            int lang_id,
            String Field,
            String searchinfo,
            boolean refresh,
            String isSupport,
            boolean auto,
            boolean filterPublic
    );

    //2.3.GetFullTextSearch
    //Get Public and locked Content that matches the given query string.
    BeContentFullTExtSearchPaging getFullTextSearch(
            String apiKey,
            int contentType,
            String orderBy,
            int limitSearch,
            int version,
            int lang_id,
            String sortBy,
            String keyword,
            String field,
            String searchInfo
    );

    //3. App/App Group Management
    //3.1.Create API Key
    String createAPIKey(@NotNull String apiKey,
                        @NotNull String apiName,
                        String apiInfo,
                        int accountId,
                        int tokenMinutesValid);


    //3.2. Update API Key
    boolean updateAPIKey(@NotNull String apiKey,
                         String apiName,
                         String apiInfo,
                         int accountId,
                         int tokenMinutesValid,
                         @NotNull String userId,
                         @NotNull String password);

    //4. Endpoints for user management
    //4.1. Login
    BeUserInfo login(@NotNull String apiKey,
                     @NotNull String userId,
                     @NotNull String password);

    //4.2.Create session
    BeSession createSession(@NotNull String apiKey,
                            @NotNull String userId);

    //4.3. Confirm session
    BeSession confirmSession(@NotNull String apiKey,
                             @NotNull String sessionId);

    //4.4. Close session
    boolean closeSession(@NotNull String apiKey,
                         @NotNull String sessionId);

    //4.5 Create user
    BeUserInfo createUser(@NotNull String apiKey,
                          @NotNull String userId,
                          @NotNull String fullName,
                          @NotNull String password);

    //4.6. Update user/ Toggle enable/disable user
    BeUserInfo updateUser(@NotNull String apiKey,
                          @NotNull String userName,
                          String password,
                          String fullName,
                          String version,
                          int length,
                          int size,
                          boolean active);

    //4.7. Delete user
    boolean deleteUser(@NotNull String apiKey,
                       @NotNull String userId);

    //5. Endpoints for partner content management
    //5.1. create partner content  =>  Create Staff Api instead
    //5.2. Delete partner content  =>  Delete Staff Api instead
    //5.3. Tag Data ID to NP User ID
    boolean tagDataIdToNpUserId(@NotNull String apiKey,
                                @NotNull String npUserId,
                                @NotNull String userId);

    //5.4. unTag NP User ID to userId
    boolean unTagNPUserToUserId(@NotNull String apiKey,
                                @NotNull String npUserId,
                                @NotNull String userId);

    //5.5. untag npUserId to staff
    boolean unTagNPUserToStaffId(@NotNull String apiKey,
                                 @NotNull String userId,
                                 @NotNull String npUserId);

    //6. Get Tag
    //6.1. Create Tag data
    BeNpTag createTagData(@NotNull String apiKey,
                          @NotNull String alias,
                          @NotNull String npUserId);

    //6.2. Delete Content
    boolean deleteBeContent(@NotNull String apiKey,
                           @NotNull String contentId);

    //6.3.Update Tag data
    BeNpTag updateTagData(@NotNull String apiKey,
                         @NotNull String userId,
                         String alias);

    //6.4.Get Tag data
    BeNpTag getTagData(@NotNull String apiKey,
                            @NotNull String userId);

    //6.5.Delete Tag data
    boolean deleteTagData(@NotNull String apiKey,
                          @NotNull String userId);


    //7. Content Group Endpoints
    //7.2. list Content in Group
    List<BeContentList> getListContentOfGroup(@NotNull String apiKey,
                                    @NotNull String groupId,
                                    @NotNull String status);

    //7.3. add Content to Group
    boolean addContentToGroup(@NotNull String apiKey,
                              @NotNull String contentId,
                              @NotNull String userId,
                              @NotNull String groupId,
                              Date validityStart);

    //7.4. update and/or delete Content Group
    boolean updateAndDeleteContentGroup(@NotNull String apiKey,
                                        @NotNull String groupId,
                                        @NotNull String userId,
                                        String reference,
                                        boolean deleted);

    //7.5. Get Content Group
    List<BeGroup> getListContentGroup(@NotNull String apiKey,
                                      @NotNull String userId);

    //7.6. Update and remove Content out Group, Remove content from GroupId
    boolean updateAndRemoveContentOutGroup(@NotNull String apiKey,
                                           @NotNull String contentId,
                                           @NotNull String groupId,
                                           @NotNull String userId,
                                           Date ValidityStart,
                                           boolean Deleted);

    // 8. Staff API
    //8.1. Create Staff
    Staff createStaff(@NotNull String apiKey,
                      @NotNull String apiName,
                      @NotNull String apiInfo,
                      @NotNull String userName,
                      @NotNull String password,
                      int tokenMinutesValid);

    //8.2. Update Staff
    StaffUpdateResponse updateStaff(@NotNull String apiKey,
                            @NotNull String userName,
                            @NotNull String password,
                            String apiName,
                            String fullName,
                            int accountId);

    //8.3. Get Staff List, Get Bookend User List
    List<Staff> getStaffList(@NotNull String apiKey,
                        @NotNull String userId);

    //8.4. Delete Staff
    boolean deleteStaff(@NotNull String apiKey,
                      @NotNull String userName,
                      @NotNull String password);

    //9. Tag Staff to NPData ID API
    boolean tagNpDataToStaff(@NotNull String apiKey,
                             @NotNull String password,
                             @NotNull String userName);

    //10. Add content New Revision for Content in Group
    boolean addContentsNewRevision(@NotNull String apiKey,
                            @NotNull String contentId,
                            @NotNull String userId,
                            String version);

}
