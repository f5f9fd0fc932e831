/*
 * Holds application settings as public String fields that Spring fills from property placeholders
 * when it creates this component; other beans inject it and read the fields directly. The settings
 * cover sign-on endpoints, local file directories, two separate sets of S3 credentials and
 * buckets, renew and cancel subscription file paths, host addresses, SMTP mail, the token timeout,
 * and payment and partner URLs. Every value is kept as text, so callers must parse numeric or flag
 * settings such as the SMTP port, the auth and turn-off flags, the token timeout, the free term
 * count, the price and the size.
 */
package com.miritor.system.common.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AppConfig {
    /**
     * None of the ${...} placeholders has a default after a colon, so with Spring's standard
     * placeholder handling a missing property stops the context from starting instead of leaving
     * the field null.
     */
    @Value("${sso.token_end_point}")
    public  String tokenEndPointMicrosoftSSO;
    @Value("${sso.scope}")
    public  String scopeMicrosoftSSO;
    @Value("${sso.user_info_end_point}")
    public  String userInfoEndPointMicrosoftSSO;
    @Value("${sso.me_end_point}")
    public  String meEndPointMicrosoftSSO;
    @Value("${path.upload}")
    public String uploadDirectory;
    @Value("${path.temp}")
    public String tempDirection;
    @Value("${path.company.logo}")
    public String companyLogoDirectory;
    @Value("${path.company.subscription}")
    public String companySubscriptionDirectory;
    @Value("${path.company.disclosure}")
    public String companyDisclosureDirectory;
    @Value("${path.company.patient-group}")
    public String companyPatientGroupDirectory;
    @Value("${path.company.upload-file}")
    public String companyUploadFileDirectory;
    /**
     * Unlike its neighbours, this value is a fixed literal rather than a placeholder, so
     * properties cannot change it and it always reads /importcsv/upload-file.
     */
    @Value("/importcsv/upload-file")
    public String importCSVUploadFileDirectory;
    @Value("${path.company.favicon}")
    public String companyFaviconDirectory;
    @Value("${path.company.file-error}")
    public String companyFileErrorDirectory;
    @Value("${aws_s3.accesskey}")
    public String awsS3AccessKey;
    @Value("${aws_s3.secretkey}")
    public String awsS3SecretKey;
    @Value("${aws_s3.bucket}")
    public String awsS3Bucket;
    @Value("${aws_s3.region}")
    public String awsS3Region;
    /**
     * A second, separate set of S3 credentials and region, with distinct buckets for order files
     * and result files, kept apart from the aws_s3 settings above.
     */
    @Value("${gakken.aws_s3.accesskey}")
    public String gakkenAwsS3AccessKey;
    @Value("${gakken.aws_s3.secretkey}")
    public String gakkenAwsS3SecretKey;
    @Value("${gakken.aws_s3.bucket-order}")
    public String gakkenAwsS3BucketOrder;
    @Value("${gakken.aws_s3.bucket-result}")
    public String gakkenAwsS3BucketResult;
    @Value("${gakken.aws_s3.region}")
    public String gakkenAwsS3Region;
    /**
     * The renew and cancel subscription settings each come as three values: a receive-file path, a
     * result-file path and a number path.
     */
    @Value("${path.receive-file.renew-subscription-gakken}")
    public  String pathReceiveFileRenewSubsciption;
    @Value("${path.result-file.renew-subscription-gakken}")
    public  String pathResultFileRenewSubsciption;
    @Value("${path.number.renew-subscription-gakken}")
    public  String pathNumberRenewSubsciption;
    @Value("${path.receive-file.cancel-subscription}")
    public  String pathReceiveFileCancelSubscription;
    @Value("${path.result-file.cancel-subscription}")
    public  String pathResultFileCancelSubscription;
    @Value("${path.number.cancel-subscription}")
    public  String pathNumberCancelSubscription;
    @Value("${system.host}")
    public String systemHost;
    @Value("${system.host_ui}")
    public String systemHostUI;
    @Value("${smtp.from}")
    public String smtpFrom;
    @Value("${smtp.email-sender}")
    public String smtpEmailSender;
    @Value("${smtp.username}")
    public String smtpUsername;
    @Value("${smtp.password}")
    public String smtpPassword;
    @Value("${smtp.host}")
    public String smtpHost;
    @Value("${smtp.port}")
    public String smtpPort;
    @Value("${smtp.is-auth}")
    public String smtpIsAuth;
    @Value("${smtp.turn-off}")
    public String smtpIsTurnOff;
    @Value("${expired_token_timeout}")
    public String expiredTokenTimeout;
    @Value("${path.company.banner}")
    public String bannerDirectory;
    @Value("${drarito.redirect.url}")
    public String redirectUrlDrarito;
    @Value("${gakken.public_url}")
    public String gakkenPublicUrl;
    @Value("${gakken.user_portal_url}")
    public String gakkenUserPortalUrl;
    @Value("${gmo.payment_url}")
    public String gmoPaymentUrl;
    @Value("${gmo.search_card_url}")
    public String gmoSearchCardUrl;
    @Value("${drarito.token_url}")
    public String draritoTokenUrl;
    @Value("${key.encrypt.urs}")
    public String keyEncryptUrs;
    @Value("${drarito.dummy-request}")
    public String draritoDummyRequest;
    @Value("${subscription_gakken.number_free_term}")
    public String numberFreeTermGakken;
    @Value("${subscription_gakken.price}")
    public String priceGakken;
    @Value("${gidpk.size}")
    public String gidpkSize;

}
