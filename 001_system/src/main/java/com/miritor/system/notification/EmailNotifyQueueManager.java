package com.miritor.system.notification;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.repository.EmailQueueRepository;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

/**
 * Mail queue kept in table email_queue. addMailQueue renders the Velocity template
 * (classpath templates/mail/) and stores the mail as ACTIVE; refreshQueue loads the next batch of
 * ACTIVE rows (after saving the statuses the senders set on the batch handed out before);
 * getMailQueues hands the loaded batch out once. Senders set INACTIVE on a sent mail and CANCEL on
 * one the server refused; a mail left ACTIVE is tried again.
 */
@Component
public class EmailNotifyQueueManager {
    private static final int BATCH_SIZE = 50;

    @Autowired
    private EmailQueueRepository emailQueueRepository;

    private final VelocityEngine velocityEngine;
    private List<EmailQueue> mailQueues = new ArrayList<>();
    private List<EmailQueue> handedOut = new ArrayList<>();

    public EmailNotifyQueueManager() {
        Properties properties = new Properties();
        properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        properties.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        properties.setProperty(RuntimeConstants.INPUT_ENCODING, StandardCharsets.UTF_8.name());
        velocityEngine = new VelocityEngine(properties);
        velocityEngine.init();
    }

    /**
     * Keys: subject, language_id, mail_address, template_name, model (Map), email_sender (sender
     * name; empty or null = smtp.email-sender).
     */
    @SuppressWarnings("unchecked")
    public void addMailQueue(Map<String, Object> emailRequest) {
        VelocityContext context = new VelocityContext();
        Object model = emailRequest.get("model");
        if (model instanceof Map) {
            ((Map<String, Object>) model).forEach(context::put);
        }
        context.put("language_id", emailRequest.get("language_id"));
        Template template = velocityEngine.getTemplate("templates/mail/" + emailRequest.get("template_name"),
                StandardCharsets.UTF_8.name());
        StringWriter body = new StringWriter();
        template.merge(context, body);
        Object sender = emailRequest.get("email_sender");
        emailQueueRepository.save(new EmailQueue(sender == null ? "" : sender.toString(),
                (String) emailRequest.get("mail_address"), (String) emailRequest.get("subject"), body.toString(),
                Constant.Status.ACTIVE.getValue()));
    }

    public synchronized boolean IsMailQueueEmpty() {
        return mailQueues.isEmpty();
    }

    public synchronized List<EmailQueue> getMailQueues() {
        handedOut = mailQueues;
        mailQueues = new ArrayList<>();
        return handedOut;
    }

    public synchronized void refreshQueue() {
        if (!handedOut.isEmpty()) {
            emailQueueRepository.saveAll(handedOut);
            handedOut = new ArrayList<>();
        }
        mailQueues = new ArrayList<>(emailQueueRepository.findAllByStatus(Constant.Status.ACTIVE.getValue(),
                PageRequest.of(0, BATCH_SIZE)));
    }
}
