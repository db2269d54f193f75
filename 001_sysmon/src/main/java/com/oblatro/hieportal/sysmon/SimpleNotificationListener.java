/*
 * Logs each JMX notification it receives, with its type and source, at error level through log4j,
 * and ignores the handback object.
 */
package com.oblatro.hieportal.sysmon;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SimpleNotificationListener implements NotificationListener 
{
	Logger log = Logger.getLogger(SimpleNotificationListener.class);
	
	public void handleNotification(Notification notification, Object handback) {
		log.error("Received Notification [" + notification.getType() + "] for " + notification.getSource());
	}
}
