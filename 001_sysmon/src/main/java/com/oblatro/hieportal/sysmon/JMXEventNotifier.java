/*
 * Sends a JMX notification of type MessageReceived, with sequence number 0, on each
 * notifyMessageReceived call, but only when raiseNotification equals "true". The publisher is kept
 * only if that property is already "true" when it is injected, so the property has to be set
 * before the publisher, or the field stays null.
 */
package com.oblatro.hieportal.sysmon;

import javax.management.Notification;

import org.springframework.jmx.export.notification.NotificationPublisher;
import org.springframework.jmx.export.notification.NotificationPublisherAware;

public class JMXEventNotifier implements NotificationPublisherAware, IJMXEventNotifier{

	public NotificationPublisher notificationPublisher;
	private String raiseNotification = null;

    public void setNotificationPublisher(NotificationPublisher notificationPublisher) {
    	System.out.println("Setting notification publisher........................................" +raiseNotification);
    	if(raiseEvent())
    			this.notificationPublisher = notificationPublisher;
    }
    
    /**
     * Null or any other value, such as "TRUE", turns events off.
     */
    private boolean raiseEvent(){
		return(raiseNotification != null && "true".equals(raiseNotification));
	}
  
    public void notifyMessageReceived(){
    	if(raiseEvent())
    		notificationPublisher.sendNotification(new Notification("MessageReceived", this, 0L));
    }

	public void setRaiseNotification(String raiseNotification) {
		this.raiseNotification = raiseNotification;
	}


}
