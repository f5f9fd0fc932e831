package com.miritor.system.common.util;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.web.multipart.MultipartFile;

public final class FileUtil {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "svg", "ico", "webp");

    private FileUtil() {
    }

    public static boolean isNotNullAndNotEmpty(MultipartFile file) {
        return file != null && !file.isEmpty();
    }

    /** Image uploads only: an empty file gives ERR_FILE_SIZE_EMPTY, another extension ERR_INVALID_FILE. */
    public static void checkExtensionType(MultipartFile file) {
        if (file == null || file.isEmpty()) throw new ApplicationException(APIStatus.ERR_FILE_SIZE_EMPTY);
        String extension = FilenameUtils.getExtension(file.getOriginalFilename());
        if (extension == null || !IMAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT))) {
            throw new ApplicationException(APIStatus.ERR_INVALID_FILE);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) FileUtils.deleteQuietly(new File(path));
    }

    /** Deletes a directory tree (or a file); true when nothing is left at the path. */
    public static boolean deleteDirectory3(String path) {
        if (path == null) return false;
        File file = new File(path);
        try {
            if (file.isDirectory()) FileUtils.deleteDirectory(file);
            else if (file.exists()) FileUtils.forceDelete(file);
        } catch (IOException e) {
            return false;
        }
        return !file.exists();
    }
}
