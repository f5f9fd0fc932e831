/*
 * Rebuilds each service admin's most-popular content group from current view counts. For every
 * service admin it finds that admin's most-popular group and asks ContentAndContentGroupHelper for
 * candidate content. It keeps the top entries up to the group's display limit and compares that
 * list with the links already stored in the group. Links for newly ranked content are created
 * through the helper and saved together, and stored links that fell out of the top list are
 * deleted, so content that stays in the top list keeps its existing link.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.ContentMostPopularModel;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.content_most_popular.ContentMostPopularService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpdateContentMostPopularWorker extends JobWorker {
    private CompanyService companyService;

    private ContentGroupService contentGroupService;

    private ContentAndContentGroupHelper contentAndContentGroupHelper;

    private ContentAndContentGroupService contentAndContentGroupService;

    private ContentMostPopularService contentMostPopularService;

    private ServiceAdminService serviceAdminService;

    @Autowired
    public UpdateContentMostPopularWorker(CompanyService companyService, ContentGroupService contentGroupService,
                                          ContentAndContentGroupHelper contentAndContentGroupHelper,
                                          ContentAndContentGroupService contentAndContentGroupService,
                                          ContentMostPopularService contentMostPopularService,
                                          ServiceAdminService serviceAdminService) {
        this.companyService = companyService;
        this.contentGroupService = contentGroupService;
        this.contentAndContentGroupHelper = contentAndContentGroupHelper;
        this.contentAndContentGroupService = contentAndContentGroupService;
        this.contentMostPopularService = contentMostPopularService;
        this.serviceAdminService = serviceAdminService;
    }


    @Override
    public JobType getJobType() {
        return null;
    }

    @Override
    public String getJobName() {
        return null;
    }

    @Override
    public Boolean isQueueEmpty() {
        return null;
    }

    @Override
    public void doWork() {
        // With no service admins the run does nothing.
        List<ServiceAdmin> serviceAdminList = this.serviceAdminService.getAll();
        if (!serviceAdminList.isEmpty()) {
            List<Long> companyIds = serviceAdminList.stream().map(ServiceAdmin::getCompanyId).distinct().collect(Collectors.toList());
            // Most-popular groups for all involved companies are loaded in one query and then
            // matched per admin in memory.
            List<ContentGroup> contentGroupMosts = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.MOST_POPULAR.getValue());
            for (ServiceAdmin serviceAdmin : serviceAdminList) {
                // Matching uses the service admin id, not the company id, and takes the first
                // group found; an admin without a most-popular group is skipped.
                ContentGroup contentGroupMost = contentGroupMosts.stream().filter(cg -> cg.getServiceAdminId().equals(serviceAdmin.getId())).findFirst().orElse(null);
                if (contentGroupMost == null) {
                    continue;
                }
                // lay content most
                List<ContentMostPopularModel> contentMostPopularModels =
                        this.contentAndContentGroupHelper.getNewContentMostPopular(contentGroupMost, serviceAdmin.getCompanyId(), serviceAdmin.getId());
                // lay content hien tai trong group most popular
                List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService
                        .getAllByCompanyIdAndServiceAdminIdAndContentGroupId(serviceAdmin.getCompanyId(), serviceAdmin.getId(), contentGroupMost.getId());
                // When the helper returns no candidates this block is skipped, and the final
                // delete removes every stored link, leaving the group empty. Otherwise candidates
                // are sorted by total views, highest first, with ties keeping the helper's order
                // because the sort is stable, and cut to the display limit. A limit of zero yields
                // an empty list, which again empties the group, and a negative limit makes limit
                // throw IllegalArgumentException.
                if (!contentMostPopularModels.isEmpty() ) {
                    // lay theo so luong config
                    contentMostPopularModels = contentMostPopularModels.stream()
                            .sorted(Comparator.comparing(ContentMostPopularModel::getTotalNumberOfViews).reversed())
                            .limit(contentGroupMost.getNumberOfContentsToDisplay().intValue())
                            .collect(Collectors.toList());

                    // This ends up holding the full set of stored links, while
                    // contentAndContentGroupList is narrowed to the links that must be deleted.
                    List<ContentAndContentGroup> contentAndContentGroups = new ArrayList<>();
                    // lay content khong co trong model (content group), hoac co trong model nhung khong co trong content group
                    if (!contentAndContentGroupList.isEmpty()) {
                        // lay content ko con add
                        contentAndContentGroups = contentAndContentGroupList;
                        // Copied to an effectively final local so the lambda can read it.
                        List<ContentMostPopularModel> finalContentMostPopularModels = contentMostPopularModels;
                        // Example: a top list of A, B, C with stored links for B and D leaves only
                        // D here for deletion.
                        contentAndContentGroupList = contentAndContentGroupList.stream().filter(
                                contentGroup -> finalContentMostPopularModels.stream().map(ContentMostPopularModel::getContentId)
                                        .noneMatch(contentId -> contentId.equals(contentGroup.getContentId())))
                                .collect(Collectors.toList());
                    }

                    if (!contentAndContentGroups.isEmpty()) {
                        // lay content add moi
                        List<ContentAndContentGroup> finalContentAndContentGroups = contentAndContentGroups;
                        // The same example leaves A and C, the ranked content with no stored link;
                        // B is neither added nor deleted.
                        contentMostPopularModels = contentMostPopularModels.stream().filter(
                                popularModel -> finalContentAndContentGroups.stream().map(ContentAndContentGroup::getContentId)
                                        .noneMatch(contentId -> contentId.equals(popularModel.getContentId())))
                                .collect(Collectors.toList());
                    }

                    if (!contentMostPopularModels.isEmpty()) {
                        // save content moi
                        List<ContentAndContentGroup> newContentAndContentGroups = new ArrayList<>();
                        // Each new link is built by the helper from the group, content, company
                        // and service admin ids, and all of them are saved in one call.
                        for (ContentMostPopularModel contentMostPopularModel : contentMostPopularModels) {
                            ContentAndContentGroup contentAndContentGroup = this.contentAndContentGroupHelper
                                    .addContentMostPopularToGroup(contentGroupMost.getId(), contentMostPopularModel.getContentId(),
                                            serviceAdmin.getCompanyId(), serviceAdmin.getId());
                            newContentAndContentGroups.add(contentAndContentGroup);
                        }
                        this.contentAndContentGroupService.saveAndUpdateAll(newContentAndContentGroups);
                    }
                }
                // xoa contents trong group hien tai
                if (!contentAndContentGroupList.isEmpty()) {
                    // Deletion runs after saving, and outside the candidate block, so a group with
                    // no candidates is still cleared.
                    this.contentAndContentGroupService.deleteAll(contentAndContentGroupList);
                }
            }
        }
    }
}
