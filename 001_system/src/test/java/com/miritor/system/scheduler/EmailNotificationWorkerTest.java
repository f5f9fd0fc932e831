package com.miritor.system.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.notification.EmailNotifyQueueManager;
import com.miritor.system.repository.EmailQueueRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.ui.ModelMap;

/** A queued mail goes out through SMTP on the worker's ticks; a mail the server could not take stays queued. */
class EmailNotificationWorkerTest {
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    private final List<EmailQueue> table = new ArrayList<>();
    private final EmailNotifyQueueManager manager = new EmailNotifyQueueManager();
    private final EmailNotificationWorker worker = new EmailNotificationWorker();

    @BeforeEach
    void setUp() {
        greenMail.start();
        EmailQueueRepository repository = mock(EmailQueueRepository.class);
        when(repository.save(any())).thenAnswer(i -> { table.add(i.getArgument(0)); return i.getArgument(0); });
        when(repository.findAllByStatus(anyInt(), any())).thenAnswer(i -> table.stream()
                .filter(q -> q.getStatus() == (int) i.getArgument(0)).collect(Collectors.toList()));
        ReflectionTestUtils.setField(manager, "emailQueueRepository", repository);
        ReflectionTestUtils.setField(worker, "emailNotifyQueueManager", manager);
    }

    @AfterEach
    void tearDown() {
        greenMail.stop();
    }

    private void useSmtpPort(int port) {
        AppConfig appConfig = new AppConfig();
        appConfig.smtpIsTurnOff = "false";
        appConfig.smtpHost = "127.0.0.1";
        appConfig.smtpPort = String.valueOf(port);
        appConfig.smtpIsAuth = "false";
        appConfig.smtpFrom = "noreply@localhost";
        appConfig.smtpEmailSender = "Service";
        ReflectionTestUtils.setField(worker, "appConfig", appConfig);
    }

    private void queueResetPasswordMail() {
        ModelMap model = new ModelMap();
        model.put("name", "Taro");
        model.put("user_name", "taro@example.com");
        model.put("password", "Pw-123456");
        Map<String, Object> request = new HashMap<>();
        request.put("subject", "Reset Password");
        request.put("language_id", "en");
        request.put("mail_address", "taro@example.com");
        request.put("template_name", "email_reset_password.vm");
        request.put("model", model);
        request.put("email_sender", "");
        manager.addMailQueue(request);
    }

    @Test
    void queuedMailIsSentThroughSmtp() throws Exception {
        useSmtpPort(greenMail.getSmtp().getPort());
        queueResetPasswordMail();
        worker.sendMultipleEmail(); // loads the queue
        worker.sendMultipleEmail(); // sends
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Reset Password", message.getSubject());
        assertEquals("taro@example.com", message.getAllRecipients()[0].toString());
        assertEquals("Service <noreply@localhost>", message.getFrom()[0].toString());
        assertTrue(GreenMailUtil.getBody(message).contains("New password: Pw-123456"));
        worker.sendMultipleEmail(); // records the result, nothing left
        assertEquals(Constant.Status.INACTIVE.getValue(), table.get(0).getStatus());
        assertTrue(worker.isQueueEmpty());
    }

    @Test
    void mailStaysQueuedWhileServerIsDown() {
        int port = greenMail.getSmtp().getPort();
        greenMail.stop();
        useSmtpPort(port);
        queueResetPasswordMail();
        worker.sendMultipleEmail();
        worker.sendMultipleEmail();
        worker.sendMultipleEmail();
        assertEquals(Constant.Status.ACTIVE.getValue(), table.get(0).getStatus());
        assertTrue(!worker.isQueueEmpty());
    }
}
