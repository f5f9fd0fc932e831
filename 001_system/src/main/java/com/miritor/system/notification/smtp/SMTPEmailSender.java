package com.miritor.system.notification.smtp;

import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends queued mails through the SMTP server of the smtp.* settings (smtp.is-auth=true logs in
 * with smtp.username/smtp.password). From: smtp.from, named by the mail's sender or else by
 * smtp.email-sender.
 */
public class SMTPEmailSender {
    private static final Logger log = LoggerFactory.getLogger(SMTPEmailSender.class);
    private static SMTPEmailSender instance;

    private final AppConfig appConfig;
    private final Session session;

    private SMTPEmailSender(AppConfig appConfig) {
        this.appConfig = appConfig;
        boolean isAuth = Boolean.parseBoolean(appConfig.smtpIsAuth);
        Properties properties = new Properties();
        properties.put("mail.smtp.host", appConfig.smtpHost);
        properties.put("mail.smtp.port", appConfig.smtpPort);
        properties.put("mail.smtp.auth", String.valueOf(isAuth));
        properties.put("mail.smtp.starttls.enable", String.valueOf(isAuth));
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "30000");
        session = isAuth ? Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(appConfig.smtpUsername, appConfig.smtpPassword);
            }
        }) : Session.getInstance(properties);
    }

    public static synchronized SMTPEmailSender getInstance(AppConfig appConfig) {
        if (instance == null || instance.appConfig != appConfig) {
            instance = new SMTPEmailSender(appConfig);
        }
        return instance;
    }

    public void doSendMail(List<EmailQueue> emailQueues) {
        for (EmailQueue emailQueue : emailQueues) {
            try {
                if (emailQueue.getRecipient() == null || emailQueue.getRecipient().trim().isEmpty()) {
                    throw new javax.mail.internet.AddressException("no recipient");
                }
                MimeMessage message = new MimeMessage(session);
                String senderName = emailQueue.getSender() == null || emailQueue.getSender().trim().isEmpty()
                        ? appConfig.smtpEmailSender : emailQueue.getSender();
                message.setFrom(new InternetAddress(appConfig.smtpFrom, senderName, "UTF-8"));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailQueue.getRecipient()));
                message.setSubject(emailQueue.getSubject(), "UTF-8");
                message.setText(emailQueue.getBody(), "UTF-8");
                message.setSentDate(new Date());
                Transport.send(message);
                emailQueue.setStatus(Constant.Status.INACTIVE.getValue());
            } catch (SendFailedException | javax.mail.internet.AddressException e) {
                if (e instanceof SendFailedException) {
                    // A 4xx answer is temporary: to the data or the sender it comes as the return
                    // code, to a recipient it leaves that address valid but unsent.
                    SendFailedException failed = (SendFailedException) e;
                    boolean temporary = e instanceof SMTPSendFailedException
                            ? ((SMTPSendFailedException) e).getReturnCode() / 100 == 4
                            : (failed.getInvalidAddresses() == null || failed.getInvalidAddresses().length == 0)
                                    && failed.getValidUnsentAddresses() != null && failed.getValidUnsentAddresses().length > 0;
                    if (temporary) {
                        log.error("mail " + emailQueue.getId() + " not sent, retried later", e);
                        continue;
                    }
                }
                log.error("mail " + emailQueue.getId() + " refused, not retried", e);
                emailQueue.setStatus(Constant.Status.CANCEL.getValue());
            } catch (MessagingException | java.io.UnsupportedEncodingException e) {
                log.error("mail " + emailQueue.getId() + " not sent, retried later", e);
            }
        }
    }
}
