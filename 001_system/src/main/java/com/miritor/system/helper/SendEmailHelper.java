/*
 * Queues notification emails by saving ACTIVE EmailQueue rows addressed to the configured
 * email.upload.wrong recipient instead of sending mail directly. The subject is prefixed with the
 * uppercased server environment, so "Renew Payment Fail" in "prod" becomes "PROD: Renew Payment
 * Fail". Static entry points reach the bean through an instance stored at PostConstruct.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.repository.EmailQueueRepository;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

//メール送信
@Component
public class SendEmailHelper {
    @Value("${email.upload.wrong}")
    private String emailSendWong;

    @Value("${server.environment}")
    private String environment;
    @Autowired
    private EmailQueueRepository emailQueueRepository;

    public void sendEmail(String subject, String body){
        EmailQueue emailQueue = new EmailQueue("", emailSendWong, environment.toUpperCase() + ": " + subject, body, Constant.Status.ACTIVE.getValue());
        emailQueueRepository.save(emailQueue);
    }
    /**
     * Set only once Spring has built this bean; the static methods below throw
     * NullPointerException if called before then.
     */
    private static SendEmailHelper instance;
    @PostConstruct
    void register() { instance = this; }
    /**
     * Queues a fixed-subject alert from code that has no injected reference to this bean.
     */
    public static void sendRenewPaymentFail(String body){
        SendEmailHelper sendEmailHelper = instance;
        sendEmailHelper.sendEmail("Renew Payment Fail", body);
    }
    public static void sendEmailSubject(String subject, String body){
        SendEmailHelper sendEmailHelper = instance;
        sendEmailHelper.sendEmail(subject, body);
    }

}
