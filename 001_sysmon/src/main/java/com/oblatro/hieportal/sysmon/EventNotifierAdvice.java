/*
 * Spring AOP advice that, after an advised method returns or throws, tells every notifier in the
 * injected list that a message was received. The list is null until setMonitoringServices is
 * called, so it must be injected before any advised call.
 */
package com.oblatro.hieportal.sysmon;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.ThrowsAdvice;

public class EventNotifierAdvice implements AfterReturningAdvice, ThrowsAdvice {

	
	List<IJMXEventNotifier> monitoringServices = null;

		@Override
		public void afterReturning(Object returnValue, Method method, Object[] args,Object target) throws Throwable 
		{
			for(IJMXEventNotifier notifier: monitoringServices)
				notifier.notifyMessageReceived();
			
		}
		
		
		/**
		 * Spring calls this for any Exception; the exception still propagates to the caller after
		 * the notifiers run.
		 */
		public void afterThrowing(Method method, Object[] args, Object target,Exception ex) 
		{
			for(IJMXEventNotifier notifier: monitoringServices)
				notifier.notifyMessageReceived();
		  
		}

		public List<IJMXEventNotifier> getMonitoringServices() {
			return monitoringServices;
		}

		public void setMonitoringServices(List<IJMXEventNotifier> monitoringServices) {
			this.monitoringServices = monitoringServices;
		}


}
