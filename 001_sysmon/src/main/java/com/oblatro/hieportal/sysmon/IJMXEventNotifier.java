/*
 * Single callback that EventNotifierAdvice invokes to report one received message.
 */
package com.oblatro.hieportal.sysmon;

public interface IJMXEventNotifier {
	public void notifyMessageReceived();
}
