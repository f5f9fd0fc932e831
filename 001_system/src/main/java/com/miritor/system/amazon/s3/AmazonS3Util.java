package com.miritor.system.amazon.s3;

import com.miritor.system.common.util.AppConfig;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;

/**
 * S3 access. Keys are the relative paths the callers build (a leading "/" is dropped). With
 * isGakken=false the aws_s3.* bucket is used; with true the gakken.aws_s3.* credentials, uploads
 * going to the order bucket and downloads coming from the result bucket. aws_s3.endpoint (empty =
 * AWS) points both clients at an S3-compatible server; access is path-style, without aws-chunked
 * uploads (which simple S3 servers store undecoded).
 */
@Component
public class AmazonS3Util {
    private static final Logger log = LoggerFactory.getLogger(AmazonS3Util.class);

    @Autowired
    private AppConfig appConfig;

    @Value("${aws_s3.endpoint:}")
    private String endpoint;

    private S3Client s3Client;
    private S3Client gakkenS3Client;

    @PostConstruct
    public void init() {
        s3Client = buildClient(appConfig.awsS3AccessKey, appConfig.awsS3SecretKey, appConfig.awsS3Region);
        gakkenS3Client = buildClient(appConfig.gakkenAwsS3AccessKey, appConfig.gakkenAwsS3SecretKey, appConfig.gakkenAwsS3Region);
    }

    private S3Client buildClient(String accessKey, String secretKey, String region) {
        S3ClientBuilder builder = S3Client.builder()
                .region(Region.of(region))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)))
                .httpClientBuilder(ApacheHttpClient.builder())
                .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).chunkedEncodingEnabled(false).build())
                .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                .responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED);
        if (endpoint != null && !endpoint.trim().isEmpty()) {
            builder.endpointOverride(URI.create(endpoint.trim()));
        }
        return builder.build();
    }

    static String toKey(String path) {
        String key = path.replace('\\', '/');
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return key.replaceAll("/{2,}", "/");
    }

    /**
     * Uploads the local file at localPath under key. Returns false on any failure.
     */
    public boolean uploadFile(String localPath, String key, boolean isGakken) {
        File file = new File(localPath);
        if (!file.isFile()) {
            log.error("uploadFile: no file at " + localPath);
            return false;
        }
        return put(RequestBody.fromFile(file), key, isGakken);
    }

    public boolean uploadBytes(byte[] data, String key, boolean isGakken) {
        return put(RequestBody.fromBytes(data), key, isGakken);
    }

    private boolean put(RequestBody body, String key, boolean isGakken) {
        try {
            client(isGakken).putObject(b -> b.bucket(isGakken ? appConfig.gakkenAwsS3BucketOrder : appConfig.awsS3Bucket)
                    .key(toKey(key)), body);
            return true;
        } catch (Exception e) {
            log.error("upload to S3 failed: " + key, e);
            return false;
        }
    }

    /**
     * Deletes the object at key. S3 answers a delete of a missing key as done, so true means only
     * that the request succeeded.
     */
    public boolean deleteFile(String key, boolean isGakken) {
        try {
            client(isGakken).deleteObject(b -> b.bucket(isGakken ? appConfig.gakkenAwsS3BucketOrder : appConfig.awsS3Bucket)
                    .key(toKey(key)));
            return true;
        } catch (Exception e) {
            log.error("delete on S3 failed: " + key, e);
            return false;
        }
    }

    /**
     * Writes the object at key to target (folders are created, an existing file is replaced).
     * Returns false when the object is missing or the download fails.
     */
    public boolean downloadFile(String key, Path target, boolean isGakken) {
        Path temp = null;
        try {
            Files.createDirectories(target.toAbsolutePath().getParent());
            temp = Files.createTempFile(target.toAbsolutePath().getParent(), ".s3", ".part");
            Files.delete(temp);
            client(isGakken).getObject(b -> b.bucket(isGakken ? appConfig.gakkenAwsS3BucketResult : appConfig.awsS3Bucket)
                    .key(toKey(key)), temp);
            Files.move(temp, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (NoSuchKeyException e) {
            log.info("not on S3: " + key);
            return false;
        } catch (Exception e) {
            log.error("download from S3 failed: " + key, e);
            return false;
        } finally {
            if (temp != null) {
                temp.toFile().delete();
            }
        }
    }

    private S3Client client(boolean isGakken) {
        return isGakken ? gakkenS3Client : s3Client;
    }
}
