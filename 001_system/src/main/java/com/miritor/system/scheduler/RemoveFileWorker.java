package com.miritor.system.scheduler;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.FileUtil;
import com.miritor.system.entity.Content;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.service.RedisEncodeQueueService;
import com.miritor.system.service.content.ContentService;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs every three minutes. It clears the CSV import temp directory, then handles at most one
 * finished or failed encode queue entry, the oldest one whose content is active.
 */
@Component
public class RemoveFileWorker extends JobWorker {

    @Autowired
    private ContentService contentService;

    @Autowired
    private RedisEncodeQueueService redisEncodeQueueService;

    @Autowired
    private AmazonS3Util amazonS3Util;

    private ServletContext servletContext;

    private AppConfig appConfig;

    @Autowired
    public RemoveFileWorker(AppConfig appConfig, AmazonS3Util amazonS3Util, ServletContext servletContext) {
        this.appConfig = appConfig;
        this.amazonS3Util = amazonS3Util;
        this.servletContext = servletContext;
    }

    @Override
    public void doWork() {
        /*
        ** khi import thi tao ra temp file, khi xoa file temp thi xoa tat ca file trong thu muc do
         */
        String pathBuilder = this.appConfig.uploadDirectory + this.appConfig.companyUploadFileDirectory + "/" + "csv-file";
        // The CSV directory lies under the web application's real root path, so the path built
        // above is relative to that root.
        String csvFilePath = this.servletContext.getRealPath("/") + pathBuilder;
        File existedFile = new File(csvFilePath);
        if (existedFile.exists()) {
            FileUtil.deleteDirectory3(csvFilePath);
        }
        List<RedisEncodeQueue> redisEncodeQueueList = redisEncodeQueueService.getAllByFinishOrError();
        // Sorted oldest first, so the loop below picks the earliest entry with active content.
        redisEncodeQueueList = redisEncodeQueueList.stream()
                .sorted(Comparator.comparing(RedisEncodeQueue::getCreatedDate))
                .collect(Collectors.toList());

        if (!redisEncodeQueueList.isEmpty()) {
            for (RedisEncodeQueue redisEncodeQueue : redisEncodeQueueList) {
            // xoa thu muc, roi xoa redis
            Content content = contentService.getContentByIdAndStatus(redisEncodeQueue.getContentId(), Constant.Status.ACTIVE.getValue());
            // Entries whose content is missing or not active are left in the queue.
            if (content != null) {
                String realDirectory = redisEncodeQueue.getRealPath();
                boolean isDelete = FileUtil.deleteDirectory3(realDirectory);
                // The queue entry and the S3 object at that path are removed only after the local
                // directory is deleted. If deletion fails, the entry is tried again on the next
                // run.
                if (isDelete) {
                    redisEncodeQueueService.delete(redisEncodeQueue);
                    amazonS3Util.deleteFile(redisEncodeQueue.getRealPath(), false);
                }
                break;
            }
            }
        }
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
}
