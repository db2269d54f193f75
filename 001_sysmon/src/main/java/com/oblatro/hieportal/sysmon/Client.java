/*
 * Starts a console monitor that loads MBean server connections from a Spring XML context on the
 * classpath and subscribes a SimpleNotificationListener to four named MBeans over three connection
 * beans. It then keeps the process alive by blocking on standard input. Each subscription goes
 * through addListener, which looks up the connection bean, prints its MBean count and registers
 * the listener with no filter or handback.
 */
package com.oblatro.hieportal.sysmon;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Client 
{
	public static void main(String[] args) throws Exception 
	{
		
    	ApplicationContext context = new ClassPathXmlApplicationContext("/beans-client.xml");
    
    	System.out.println("Note: Events are logged in file:");
		System.out.println("Use Ctrl+C to stop the client");
	
		// If a connection bean or named MBean is missing, the exception ends main, and the
		// registrations after it are skipped.
		addListener(context, "bean:name=XDSRegistryEvents", "mbeanServerXDS");
		addListener(context, "bean:name=XDSRepositoryEvents", "mbeanServerXDS");
		addListener(context, "bean:name=OpenAtnaEvents", "mbeanServerOpenAtna");
		addListener(context, "bean:name=PIXMgrEvents", "mbeanServerPIX");

		// Block until input arrives
		System.in.read();
	}

	private static void addListener(ApplicationContext context, String beanName, String connectionName) 
		throws IOException, MalformedObjectNameException, InstanceNotFoundException 
	{
		MBeanServerConnection mbeanServerConnection = (MBeanServerConnection) context.getBean(connectionName);
		System.out.println("MBean server = " + mbeanServerConnection);
		System.out.println("MBean count = " + mbeanServerConnection.getMBeanCount());

		ObjectName mbeanName = new ObjectName(beanName);
		System.out.println("Object name is " + mbeanName);
		System.out.println("MBean interface is " + mbeanName.getClass());

		// Register a listener on this MBean
		mbeanServerConnection.addNotificationListener(mbeanName, new SimpleNotificationListener(), null, null);
	}
}
