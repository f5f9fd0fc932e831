/*
 * Drains the email notification queue by sending the current batch through Amazon SES or SMTP,
 * depending on configuration, and refreshes the queue instead when it is empty.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.util.AppConfig;
import com.miritor.system.entity.EmailQueue;
import com.miritor.system.notification.EmailNotifyQueueManager;
import com.miritor.system.notification.ses.AmazonEmailSender;
import com.miritor.system.notification.smtp.SMTPEmailSender;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailNotificationWorker {
	@Autowired
	private AppConfig appConfig;
	@Autowired
	EmailNotifyQueueManager emailNotifyQueueManager;

	/**
	 * start works sending email api.
	 */
	public synchronized void sendMultipleEmail() {
		if (!emailNotifyQueueManager.IsMailQueueEmpty()) {
			List<EmailQueue> emailQueues = emailNotifyQueueManager.getMailQueues();
			if (emailQueues != null && emailQueues.size() > 0) {
				// parseBoolean yields true only for the text true in any letter case, so a missing
				// or different value selects SMTP.
				if (Boolean.parseBoolean(appConfig.smtpIsTurnOff)) {
					AmazonEmailSender.getInstance().doSendMail(emailQueues);
				} else {
					SMTPEmailSender.getInstance(appConfig).doSendMail(emailQueues);
				}
			}
		} else {
			// An empty queue is only refreshed here, so the refreshed mails are sent on the next
			// call.
			emailNotifyQueueManager.refreshQueue();
		}
	}

	/**
	 * check queue email is empty.
	 * 
	 */
	public synchronized Boolean isQueueEmpty() {
		return emailNotifyQueueManager.IsMailQueueEmpty();
	}
}
