package com.miritor.system.common.util;

import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.UserAndSubscriptionPlan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * File handling between uploads, the local folder under the servlet's real path and S3. The
 * directories passed in are the relative S3 key prefixes (path.upload + path.company.*).
 */
@Component
public class AppUtil {
    private static final Logger log = LoggerFactory.getLogger(AppUtil.class);

    @Autowired
    private AmazonS3Util amazonS3Util;
    @Autowired
    private AppConfig appConfig;

    /**
     * The client address: the first entry of X-Forwarded-For when a proxy set it, else the peer.
     */
    public String getClientIpAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty() && !"unknown".equalsIgnoreCase(forwarded.trim())) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    private static String newFileName(MultipartFile file) {
        String extension = FilenameUtils.getExtension(file.getOriginalFilename());
        return UUID.randomUUID().toString() + (extension == null || extension.isEmpty() ? "" : "." + extension);
    }

    /**
     * Stores the upload on S3 as directory/&lt;new name&gt; and returns the new name.
     */
    public String uploadFile(String directory, MultipartFile file, HttpServletRequest request, boolean isGakken) {
        String fileName = newFileName(file);
        byte[] data;
        try {
            data = file.getBytes();
        } catch (IOException e) {
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }
        if (!amazonS3Util.uploadBytes(data, directory + "/" + fileName, isGakken)) {
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }
        return fileName;
    }

    /**
     * Writes the upload to localDirectory/&lt;new name without extension&gt;/&lt;new name&gt;, the
     * folder the encode queue entry points at, and stores it on S3 as s3Directory/&lt;new name&gt;.
     * Returns the new name.
     */
    public String uploadEncodedFile(MultipartFile file, String localDirectory, String s3Directory, boolean isGakken) {
        String fileName = newFileName(file);
        File target = new File(new File(localDirectory, FilenameUtils.getBaseName(fileName)), fileName);
        try {
            target.getParentFile().mkdirs();
            file.transferTo(target.getAbsoluteFile());
        } catch (IOException e) {
            log.error("uploadEncodedFile: cannot write " + target, e);
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }
        if (!amazonS3Util.uploadFile(target.getAbsolutePath(), s3Directory + "/" + fileName, isGakken)) {
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }
        return fileName;
    }

    /**
     * Downloads s3Directory/fileName to localDirectory/fileName. Returns false when it is not there.
     */
    public boolean downloadFile(String s3Directory, String localDirectory, String fileName, boolean isGakken) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        return amazonS3Util.downloadFile(s3Directory + "/" + fileName, Paths.get(localDirectory, fileName), isGakken);
    }

    /**
     * Removes directory/fileName from S3; nothing to do without a name.
     */
    public void deleteUploadFile(String directory, String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            amazonS3Util.deleteFile(directory + "/" + fileName, false);
        }
    }

    /**
     * Writes the upload under &lt;real path&gt;/path.temp/folder with a new name and returns it.
     */
    public File writeFileToLocal(String folder, MultipartFile file, HttpServletRequest request) {
        File directory = new File(request.getServletContext().getRealPath("/"), appConfig.tempDirection + "/" + folder);
        File target = new File(directory, newFileName(file));
        try {
            directory.mkdirs();
            file.transferTo(target.getAbsoluteFile());
        } catch (IOException e) {
            log.error("writeFileToLocal: cannot write " + target, e);
            throw new ApplicationException(APIStatus.ERR_UPLOAD_FILE_FAIL);
        }
        return target;
    }

    /**
     * Uploads the payment TSV built for these plans as directory/&lt;file name&gt;. Returns the
     * file name, or null when the upload fails.
     */
    public String uploadFileGakkenPayment(List<UserAndSubscriptionPlan> userAndSubscriptionPlans, String directory,
                                          File file, boolean isGakken) {
        if (file == null || !file.isFile()) {
            return null;
        }
        boolean isUploaded = amazonS3Util.uploadFile(file.getAbsolutePath(), directory + "/" + file.getName(), isGakken);
        log.info("upload " + file.getName() + " (" + userAndSubscriptionPlans.size() + " plans): " + isUploaded);
        return isUploaded ? file.getName() : null;
    }
}
