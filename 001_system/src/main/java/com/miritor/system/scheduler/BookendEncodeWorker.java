/*
 * Works through an encode queue kept in Redis, one entry per run. It takes a Redis lock and picks
 * the oldest WAITING entry. It makes sure the source file is on local disk, saves the entry as
 * ENCODING and releases the lock, then encodes the file outside the lock. completeEncoding writes
 * the result to both the content row and the queue entry. On success it also stores the returned
 * contents id, may add the content to remote groups, pushes metadata and registers a new revision.
 */
package com.miritor.system.scheduler;

import com.miritor.system.bookend.api.APIService;
import com.miritor.system.bookend.encoder.BookendEncryptService;
import com.miritor.system.common.enumManage.CompanyType;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.helper.ContentAndContentGroupHelper;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.service.RedisEncodeQueueService;
import com.miritor.system.redis.service.RedisLockService;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.content_contengroup.ContentAndContentGroupService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.service_admin.ServiceAdminService;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.calmera.bookend.data.ContentsInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BookendEncodeWorker extends JobWorker{
    private static final Logger log = LoggerFactory.getLogger(BookendEncodeWorker.class);

    /**
     * Queue name. The lock key is "lock_" plus this value, so every run on the same queue name
     * competes for one lock.
     */
    @Value("${spring.redis.data.encode-queue}")
    private String encodeBookend;

    private final boolean enableViewOnline = true;

    @Autowired
    private BookendEncryptService bookendEncryptService;

    @Autowired
    private ContentService contentService;

    @Autowired
    private CompanyService companyService;
    @Autowired
    private RedisEncodeQueueService redisEncodeQueueService;
    @Autowired
    private AppUtil appUtil;
    @Autowired
    APIService apiService;
    @Autowired
    ContentAndContentGroupHelper contentAndContentGroupHelper;
    @Autowired
    ContentAndContentGroupService contentAndContentGroupService;
    @Autowired
    ContentGroupService contentGroupService;

    @Autowired
    RedisLockService redisLockService;

    @Autowired
    private ServiceAdminService serviceAdminService;

    @Override
    public void doWork() {

        String key = "lock_"+ encodeBookend;

        // spin until the queue lock is acquired
        boolean isLock;
        // tryLock is retried with no pause or limit, so doWork blocks until the lock is free.
        // After this point every path must release it, either in the else branch below or inside
        // doEncode.
        do {
            isLock = redisLockService.tryLock(key);
        } while (!isLock);

        long startTime = System.currentTimeMillis();

        // Only WAITING entries are fetched, so entries already ENCODING, FINISH or ERROR are never
        // picked up here again.
        List<RedisEncodeQueue> redisEncodeQueueList = redisEncodeQueueService.findAllByStatus(Constant.EncodeQueueStatus.WAITING.getValue());

        boolean islog = !redisEncodeQueueList.isEmpty();
        if(islog)
        log.info("redisEncodeQueueList size: "+redisEncodeQueueList.size());
        // Sorted by creation date in ascending order, so index 0 is the oldest entry. With
        // creation times t=5 and t=3, the t=3 entry is encoded first.
        redisEncodeQueueList = redisEncodeQueueList.stream()
                .sorted(Comparator.comparing(RedisEncodeQueue::getCreatedDate))
                .collect(Collectors.toList());

        // encode only the oldest waiting item per run
        if(!redisEncodeQueueList.isEmpty()){

            RedisEncodeQueue redisEncodeQueue = redisEncodeQueueList.get(0);
            // doEncode takes over releasing the lock, which is why there is no unlock on this
            // branch.
            doEncode(redisEncodeQueue, key);

        } else redisLockService.unlock(key);

        // The duration counts from after the lock was taken. It includes the whole encode, because
        // doEncode runs synchronously.
        long endTime = System.currentTimeMillis();
        if(islog)
        log.info("duration redisEncodeQueueList: "+(endTime-startTime));
    }

    /**
     * Called with the queue lock held. The lock is released at the unlock call below, once the
     * item is saved as ENCODING, or in the catch block if an error comes before that.
     */
    private void doEncode(RedisEncodeQueue redisEncodeQueue, String key){

        // Stays null unless an encode call returns a ContentsInfo. completeEncoding treats a null
        // or empty id as failure even when FINISH is requested.
        String beContentID = null;

        Content content = null;
        // The catch block reads this flag. It becomes false right after the unlock, so a later
        // failure never releases a lock that another run may hold by then.
        boolean locked = true;
        try {

            // Only ACTIVE content and companies are accepted. If either validation fails, the
            // catch block records ERROR; when content is still null, only the queue entry is
            // updated.
            content = contentService.getContentByIdAndStatus(redisEncodeQueue.getContentId(),Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(content, APIStatus.ERR_CONTENT_NOT_FOUND);

            Company company = companyService.getCompanyByIdAndStatus(content.getCompanyId(),Constant.Status.ACTIVE.getValue());
            ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);

            // The local target is realPath + "/" + name: realPath /data/q and name book.pdf give
            // /data/q/book.pdf. A file already there is reused and not downloaded again.
            String targetFilePath = redisEncodeQueue.getRealPath()+"/"+content.getName();
            File existedFile =new  File(targetFilePath);
            if(!existedFile.exists()){
                boolean isDownloaded = appUtil.downloadFile(redisEncodeQueue.getFilePath(),
                        redisEncodeQueue.getRealPath(), content.getName(), false);

                if(!isDownloaded)
                    throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);
            }

            if(!existedFile.exists())
                throw new ApplicationException(APIStatus.ERR_FILE_NOT_FOND);


            // The entry is saved as ENCODING before the unlock, so the next run to take the lock
            // no longer sees it as WAITING.
            redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.ENCODING.getValue());
            redisEncodeQueueService.save(redisEncodeQueue);

            redisLockService.unlock(key);
            locked = false;

                // Extension types other than PDF and EPUB skip encoding. beContentID stays null,
                // so the entry ends as ERROR.
                if(Constant.DocumentType.PDF.getType().equals(content.getExtensionType())) {
                    // PDF and EPUB differ only in the extension passed to the encoder, ".krpdfx"
                    // or ".epub". The other arguments come from the content and its company.
                    ContentsInfo contentsInfoKrpdfx = bookendEncryptService.doEnCode(targetFilePath, false, content.getTitle(),
                            ".krpdfx", company.getDomain(), company.getApiKey(),
                            company.getBeWebsiteHost(), content.getDistributorName(), content.getAuthor());
                    if (contentsInfoKrpdfx != null) {
                        beContentID = contentsInfoKrpdfx.get_contentsID();
                    }

                }
                else if(Constant.DocumentType.EPUB.getType().equals(content.getExtensionType())) {

                    ContentsInfo contentsInfo = bookendEncryptService.doEnCode(targetFilePath,false, content.getTitle(),
                            ".epub", company.getDomain(), company.getApiKey(),
                            company.getBeWebsiteHost(),content.getDistributorName(),content.getAuthor());
                    if (contentsInfo != null) {
                        beContentID = contentsInfo.get_contentsID();
                    }
                }
                // If this throws, the catch block calls completeEncoding again with ERROR. locked
                // is already false by then, so no unlock happens.
                completeEncoding(content, redisEncodeQueue, beContentID,Constant.EncodeQueueStatus.FINISH.getValue());

        } catch (Exception ex) {
            ex.printStackTrace();

            // beContentID may already be set if the failure came after encoding, but ERROR still
            // sends completeEncoding down its failure branch.
            completeEncoding(content, redisEncodeQueue, beContentID,Constant.EncodeQueueStatus.ERROR.getValue());
            if (locked) redisLockService.unlock(key);
        }
    }

    /**
     * Takes the failure branch when statusQueue is not FINISH or no contents id was produced, and
     * the success branch otherwise. The queue entry is saved once at the end in both branches.
     */
    private void completeEncoding(Content content, RedisEncodeQueue redisEncodeQueue, String beContentID,
                                  int statusQueue){

        if(statusQueue != Constant.EncodeQueueStatus.FINISH.getValue() || (beContentID==null || beContentID.isEmpty())) {
            if (content != null) {
                content.setEncode(Constant.EncodeStatus.ERROR.getValue());
                contentService.saveAndUpdate(content);
            }

            redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.ERROR.getValue());
        }else
        {


            boolean isSuccess = true;
            if (content != null) {
                    // The content is saved as ENCODED before any remote call. If a later lookup or
                    // call throws, doEncode's catch overwrites encode with ERROR, while the
                    // contents id stays set on the row.
                    content.setBeContentsId(beContentID);

                content.setEncode(Constant.EncodeStatus.ENCODED.getValue());
                contentService.saveAndUpdate(content);

                Company company = companyService.getCompanyByIdAndStatus(content.getCompanyId(),Constant.Status.ACTIVE.getValue());
                ValidatorUtil.notNull(company,APIStatus.ERR_COMPANY_NOT_FOUND);

                // Group membership is pushed only for SINGLE_SERVICE companies, and only when the
                // entry has no old contents id, that is, on a first encode.
                if(CompanyType.SINGLE_SERVICE.equals(company.getCompanyType()) &&
                        (redisEncodeQueue.getOldBeContentId()==null || redisEncodeQueue.getOldBeContentId().isEmpty())){
                    List<ServiceAdmin> serviceAdminList = serviceAdminService.getByCompanyId(company.getId());
                    ValidatorUtil.notNullAndNotEmpty(serviceAdminList,APIStatus.ERR_SERVICE_ADMIN_NOT_FOUND);

                    // Only the first service admin returned is used. The non-empty check above
                    // guarantees get(0) finds an element.
                    ServiceAdmin serviceAdmin = serviceAdminList.get(0);

                    // Only links with a null user id are read. Their group ids are then narrowed
                    // to groups of type content group that belong to the same company and admin.
                    List<ContentAndContentGroup> contentAndContentGroupList = contentAndContentGroupService.getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(company.getId(),
                            serviceAdmin.getId(),content.getId());
                    if(!contentAndContentGroupList.isEmpty()){
                        List<Long> contentGroupIds = contentAndContentGroupList.stream().map(ContentAndContentGroup::getContentGroupId).collect(Collectors.toList());
                        List<ContentGroup> contentGroupList = contentGroupService.getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(contentGroupIds,
                                company.getId(),serviceAdmin.getId());

                        if(!contentGroupList.isEmpty()){
                            for(ContentGroup contentGroup : contentGroupList){
                                // Each remote add needs the login name, the password and both
                                // remote ids. A group that fails any check is skipped without
                                // error.
                                if(contentGroup.getType()==Constant.TypeContentGroup.CONTENT_GROUP.getValue() && company.getBeLoginName()!=null
                                && company.getBePassword()!=null && contentGroup.getBeContentGroupId()!=null && content.getBeContentsId()!=null){
                                    apiService.addContentToGroup(company.getBeLoginName(),company.getBePassword(),contentGroup.getBeContentGroupId(),content.getBeContentsId(),
                                            content.getPublishDate());
                                }
                            }
                        }
                    }
                }

                // A blank description or toc (whitespace only) is sent as null. Non-blank values
                // are sent untrimmed, so "  intro " stays "  intro ".
                String description = content.getDescription()==null?null:content.getDescription().trim().isEmpty()?null:content.getDescription();
                String toc = content.getToc()==null?null:content.getToc().trim().isEmpty()?null:content.getToc();
                if(company.getApiKey()!=null && content.getBeContentsId()!=null){
                    apiService.updateBeContent(company.getApiKey(),content.getBeContentsId(),content.getTitle(),content.getAuthor(),
                    content.getDistributorName(),description,toc,content.getKeywords(),content.getParam1(),content.getParam2()
                    ,content.getParam3(),content.getParam4(),content.getParam5());
                }

                // Links the queue entry's old contents id to the new one. This check tests only
                // for null, so an empty old id still makes the call.
                if(company.getBeLoginName()!=null && company.getBePassword()!=null && content.getBeContentsId()!=null && redisEncodeQueue.getOldBeContentId()!=null)
                apiService.addContentsNewRevision(company.getBeLoginName(),company.getBePassword(),redisEncodeQueue.getOldBeContentId(),
                        content.getBeContentsId());
            }

            redisEncodeQueue.setStatus(Constant.EncodeQueueStatus.FINISH.getValue());
        }

        redisEncodeQueueService.save(redisEncodeQueue);
    }

    @Override
    public JobType getJobType() {
        return JobType.SINGLE;
    }

    @Override
    public String getJobName() {
        return "BookendEncodeWorker";
    }

    @Override
    public Boolean isQueueEmpty() {
        // Always reports false; whether any entry is waiting is decided inside doWork.
        return false;
    }
}
