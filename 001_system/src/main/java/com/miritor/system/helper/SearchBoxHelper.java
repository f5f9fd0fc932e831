/*
 * Resolves the content groups referenced by search boxes and checks which search fields a box
 * uses. Qualifying boxes have their comma-separated content group ids parsed and pooled. All
 * pooled ids are loaded with one service query limited to the company, service admin and six
 * content group types. Each box id is then mapped to response objects built from the groups found.
 * A separate check tells whether a box's search field list contains the special content group
 * field.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.CollectionUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.controller.model.reponse.ContentGroupResponse;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.service.content_group.ContentGroupService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchBoxHelper {
    private static final Logger log = LoggerFactory.getLogger(SearchBoxHelper.class);
    @Autowired
    private ContentGroupService contentGroupService;

    /**
     * Boxes that do not qualify get no entry. Qualifying boxes get responses in their own id
     * order, leaving out ids the query did not return. If the query returns nothing, the whole map
     * is empty.
     */
    public Map<Long, List<ContentGroupResponse>> getContentGroupResponseForSearchBoxes(List<SearchBox> searchBoxList, Long companyId, Long serviceAdminId) {

        Map<Long, List<Long>> mapContentGroupIdsSearchBox = new HashMap<>();
        Map<Long, List<ContentGroupResponse>> mapContentGroupResponseSearchBox = new HashMap<>();

        for (SearchBox searchBox : searchBoxList) {
            // Only common-search boxes with a non-empty id list and a single or multiple choice
            // operation are considered.
            if (searchBox.getType() == Constant.SearchBoxType.COMMON_SEARCH.getValue()
                    && StringUtil.isNotNullAndNotEmpty(searchBox.getMatchContentGroupIds())
                    && (searchBox.getOperation() == Constant.Operation.SINGLE_CHOICE.getValue()
                    || searchBox.getOperation() == Constant.Operation.MULTIPART_CHOICE.getValue())) {
                try {
                    // Example: "3,5,3" becomes [3,5]. Ids are not trimmed, so "3, 5" fails to
                    // parse, and that box is logged and skipped while the others continue.
                    List<Long> searchBoxContentGroupIds = Arrays.stream(searchBox.getMatchContentGroupIds().split(","))
                            .map(Long::parseLong)
                            .distinct()
                            .collect(Collectors.toList());
                    if (CollectionUtil.isNotNullAndNotEmpty(searchBoxContentGroupIds)) {
                        mapContentGroupIdsSearchBox.put(searchBox.getId(), searchBoxContentGroupIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.info("can't parse match content group for search box: id - " + searchBox.getId());
                    log.info("match content group: " + searchBox.getMatchContentGroupIds());
                }
            }
        }

        // Distinct ids across all boxes, so a single query covers every box.
        List<Long> allContentGroupIds = mapContentGroupIdsSearchBox.values()
                .stream()
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());

        List<ContentGroup> contentGroupList = null;
        Map<Long, ContentGroup> contentGroupMapById = new HashMap<>();
        if (!allContentGroupIds.isEmpty()) {

            List<Integer> cgTypeList = Arrays.asList(
                    Constant.TypeContentGroup.NEW_CONTENT.getValue(),
                    Constant.TypeContentGroup.RECOMMEND.getValue(),
                    Constant.TypeContentGroup.RECENTLY_READ.getValue(),
                    Constant.TypeContentGroup.MOST_POPULAR.getValue(),
                    Constant.TypeContentGroup.FAVORITES.getValue(),
                    Constant.TypeContentGroup.CONTENT_GROUP.getValue()
            );

            // Groups of other types, companies or service admins are not returned and therefore
            // drop out of every box.
            contentGroupList = contentGroupService.getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(companyId, serviceAdminId, allContentGroupIds, cgTypeList);
            // Collectors.toMap throws on a duplicate key, so each group id must come back once.
            contentGroupMapById = contentGroupList.stream().collect(Collectors.toMap(ContentGroup::getId, Function.identity()));
        }
        if (CollectionUtil.isNotNullAndNotEmpty(contentGroupList)) {
            for (Map.Entry<Long, List<Long>> entry : mapContentGroupIdsSearchBox.entrySet()) {
                List<ContentGroupResponse> contentGroupResponseList = new ArrayList<>();
                for (Long contentGroupId : entry.getValue()) {
                    ContentGroup contentGroup = contentGroupMapById.get(contentGroupId);
                    if (contentGroup != null) {
                        ContentGroupResponse contentGroupResponse = new ContentGroupResponse(contentGroup);
                        contentGroupResponseList.add(contentGroupResponse);
                    }
                }
                // A qualifying box whose ids all went unmatched still gets an empty list.
                mapContentGroupResponseSearchBox.put(entry.getKey(), contentGroupResponseList);
            }
        }
        return mapContentGroupResponseSearchBox;

    }

    /**
     * Requires searchFields to be a non-null comma-separated list of integers; an unparsable entry
     * throws NumberFormatException to the caller. For example, "1,4" is true only if 1 or 4 equals
     * the SPECIAL_CONTENT_GROUP value.
     */
    public boolean isSpecialContentGroupSearchBox(SearchBox searchBox) {
        List<Integer> searchFieldList = Arrays.stream(searchBox.getSearchFields().split(",")).map(Integer::parseInt).distinct().collect(Collectors.toList());
        return searchFieldList.contains(Constant.SearchField.SPECIAL_CONTENT_GROUP.getValue());
    }
}
