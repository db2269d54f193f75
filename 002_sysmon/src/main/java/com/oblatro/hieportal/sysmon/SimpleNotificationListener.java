/*
 * Logs the source and type of each JMX notification it receives at error level through log4j,
 * ignoring the handback.
 */
package com.oblatro.hieportal.sysmon;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SimpleNotificationListener implements NotificationListener
 {
 	Logger log = Logger.getLogger(SimpleNotificationListener.class);

	public void handleNotification(Notification notification, Object handback) {
		log.error("The notification is " + notification.getSource() + " " + notification.getType() + " #");
	}
}
