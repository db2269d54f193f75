/*
 * Sends a JMX notification of type MessageReceived, with this object as source, on each
 * notifyMessageReceived call. It uses the publisher that Spring's MBean exporter injects when it
 * exports the bean.
 */
package com.oblatro.hieportal.sysmon;

import javax.management.Notification;

import org.springframework.jmx.export.notification.NotificationPublisher;
import org.springframework.jmx.export.notification.NotificationPublisherAware;

public class JMXEventNotifier implements NotificationPublisherAware, IJMXEventNotifier {

	public NotificationPublisher notificationPublisher;

	public void setNotificationPublisher(
			NotificationPublisher notificationPublisher) {
		System.out
				.println("Setting notification publisher........................................");
		this.notificationPublisher = notificationPublisher;
	}

	public void notifyMessageReceived() {
		// Every notification carries sequence number 0. The publisher must already be injected.
		notificationPublisher.sendNotification(new Notification(
				"MessageReceived", this, 0L));
	}
}
