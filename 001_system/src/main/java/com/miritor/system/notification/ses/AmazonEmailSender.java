package com.miritor.system.notification.ses;

import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;

import java.net.URI;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ses.SesClient;
import software.amazon.awssdk.services.ses.SesClientBuilder;
import software.amazon.awssdk.services.ses.model.AccountSendingPausedException;
import software.amazon.awssdk.services.ses.model.SesException;

/**
 * Sends queued mails through Amazon SES (used when smtp.turn-off=true). Settings: aws_ses.endpoint
 * (empty = AWS), aws_ses.region / accesskey / secretkey, defaulting to the aws_s3.* ones. From:
 * smtp.from, named by the mail's sender or else by smtp.email-sender.
 */
@Component
public class AmazonEmailSender {
    private static final Logger log = LoggerFactory.getLogger(AmazonEmailSender.class);
    private static AmazonEmailSender instance;

    @Autowired
    private AppConfig appConfig;
    @Value("${aws_ses.endpoint:}")
    private String endpoint;
    @Value("${aws_ses.region:${aws_s3.region}}")
    private String region;
    @Value("${aws_ses.accesskey:${aws_s3.accesskey}}")
    private String accessKey;
    @Value("${aws_ses.secretkey:${aws_s3.secretkey}}")
    private String secretKey;

    private SesClient sesClient;

    @PostConstruct
    public void init() {
        SesClientBuilder builder = SesClient.builder()
                .region(Region.of(region))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)))
                .httpClientBuilder(ApacheHttpClient.builder());
        if (endpoint != null && !endpoint.trim().isEmpty()) {
            builder.endpointOverride(URI.create(endpoint.trim()));
        }
        sesClient = builder.build();
        instance = this;
    }

    public static AmazonEmailSender getInstance() {
        return instance;
    }

    public void doSendMail(List<EmailQueue> emailQueues) {
        for (EmailQueue emailQueue : emailQueues) {
            try {
                String senderName = emailQueue.getSender() == null || emailQueue.getSender().trim().isEmpty()
                        ? appConfig.smtpEmailSender : emailQueue.getSender();
                String source = new InternetAddress(appConfig.smtpFrom, senderName, "UTF-8").toString();
                sesClient.sendEmail(b -> b.source(source)
                        .destination(d -> d.toAddresses(emailQueue.getRecipient()))
                        .message(m -> m.subject(c -> c.charset("UTF-8").data(emailQueue.getSubject()))
                                .body(body -> body.text(c -> c.charset("UTF-8").data(emailQueue.getBody())))));
                emailQueue.setStatus(Constant.Status.INACTIVE.getValue());
            } catch (SesException e) {
                // 400: SES refused this mail (bad address, unverified sender...), so it is not retried.
                // Auth/access errors and a paused account are retried.
                boolean refused = e.statusCode() == 400 && !e.isThrottlingException()
                        && !(e instanceof AccountSendingPausedException);
                log.error("mail " + emailQueue.getId() + " not sent" + (refused ? ", not retried" : ", retried later"), e);
                if (refused) {
                    emailQueue.setStatus(Constant.Status.CANCEL.getValue());
                }
            } catch (Exception e) {
                log.error("mail " + emailQueue.getId() + " not sent, retried later", e);
            }
        }
    }
}
