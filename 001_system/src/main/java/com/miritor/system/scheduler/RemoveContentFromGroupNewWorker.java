/*
 * Removes expired entries from each active company's new-content group. It walks from active
 * companies to their groups of the new-content type, then to the content links in those groups
 * whose add-new-content flag is false, and then to the content records. Each content whose
 * creation date plus its group's period has been reached is marked, and the marked links are
 * removed in one batch at the end. The job keeps no state between runs, so each call recomputes
 * everything from the services.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoveContentFromGroupNewWorker extends JobWorker {
    private static final Logger log = LoggerFactory.getLogger(RemoveContentFromGroupNewWorker.class);

    private CompanyService companyService;

    private ContentGroupService contentGroupService;

    private ContentAndContentGroupService contentAndContentGroupService;

    private ContentService contentService;

    @Autowired
    public RemoveContentFromGroupNewWorker(CompanyService companyService, ContentGroupService contentGroupService, ContentAndContentGroupService contentAndContentGroupService, ContentService contentService) {
        this.companyService = companyService;
        this.contentGroupService = contentGroupService;
        this.contentAndContentGroupService = contentAndContentGroupService;
        this.contentService = contentService;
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
        // With no active companies the run does nothing, and the nested empty checks also keep
        // empty id lists from being passed to the In queries below.
        List<Company> companyList = companyService.getAllByStatus(Constant.Status.ACTIVE.getValue());
        if (!companyList.isEmpty()) {
            List<Long> companyIds = companyList.stream().map(Company::getId).distinct().collect(Collectors.toList());
            List<ContentGroup> contentGroupNews = contentGroupService.getAllByCompanyIdInAndType(companyIds, Constant.TypeContentGroup.NEW_CONTENT.getValue());
            if (!contentGroupNews.isEmpty()) {
                List<Long> contentGroupNewIds = contentGroupNews.stream().map(ContentGroup::getId).distinct().collect(Collectors.toList());
                // Only links whose add-new-content flag is false are candidates; links with the
                // flag set are never loaded here and so never removed by this job.
                List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByContentGroupIdInAndIsAddNewContent(contentGroupNewIds, false);
                List<String> contentIds = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentId).collect(Collectors.toList());
                List<Content> contents = contentService.getAllByIdIn(contentIds);
                Date currentDate = DateUtil.convertToUTC(new Date());
                List<ContentAndContentGroup> deleteContentAndContentGroups = new ArrayList<>();
                for (Content content : contents) {
                    // get contentGroup New
                    ContentGroup contentGroupNew = contentGroupNews.stream().filter(c -> c.getCompanyId().equals(content.getCompanyId())).findFirst().orElse(null);
                    // The group is matched by company alone, taking the first group in the
                    // service's order; content whose company has no new-content group is skipped.
                    if (contentGroupNew == null) {
                        continue;
                    }
                    // Expiry is the content's creation date moved forward by the group's period
                    // through DateUtil.addDays, as epoch milliseconds. For content created at noon
                    // with a period of 7, expiry is noon seven days later, and a run at exactly
                    // that instant already counts it as expired because the test is less than or
                    // equal.
                    long PeriodForNewContent = DateUtil.addDays(content.getCreatedDate(), contentGroupNew.getPeriodForNewContent()).getTime();
                    if (PeriodForNewContent <= currentDate.getTime()) {
                        // Only the first loaded link carrying this content id is queued, even if
                        // the content sits in more than one loaded group.
                        contentAndContentGroupList.stream().filter(_contentAndContentGroup -> _contentAndContentGroup.getContentId().equals(content.getId()))
                                .findFirst().ifPresent(deleteContentAndContentGroups::add);
                    }
                }

                // The delete is skipped when nothing expired, so a run with no expired content
                // makes no delete call.
                if (!deleteContentAndContentGroups.isEmpty()) {
                    // xoa contents het han trong group new
                    contentAndContentGroupService.deleteAll(deleteContentAndContentGroups);
                }
            }
        }
    }

}
