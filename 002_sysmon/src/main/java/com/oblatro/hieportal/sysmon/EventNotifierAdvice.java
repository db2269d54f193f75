/*
 * Spring AOP advice that reports each call on an advised bean to the injected notifier, whether
 * the call returns or throws. The notifier must be set before any advised call, because neither
 * callback checks for null.
 */
package com.oblatro.hieportal.sysmon;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.ThrowsAdvice;

public class EventNotifierAdvice implements AfterReturningAdvice,
		ThrowsAdvice {

	IJMXEventNotifier monitoringService = null;

	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
		monitoringService.notifyMessageReceived();
	}

	// Sends the same notification as a normal return
	public void afterThrowing(Method method, Object[] args,
			Object target, Exception ex) {
		// Spring finds this method by reflection, since ThrowsAdvice declares no methods. The
		// exception still reaches the caller after this returns.
		monitoringService.notifyMessageReceived();
	}

	public IJMXEventNotifier getMonitoringService() {
		return monitoringService;
	}

	public void setMonitoringService(IJMXEventNotifier monitoringService) {
		this.monitoringService = monitoringService;
	}
}
