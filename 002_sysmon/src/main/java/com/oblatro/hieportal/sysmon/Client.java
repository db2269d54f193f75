/*
 * Looks up a JMX server connection from the Spring context in beans-client.xml, prints its MBean
 * count, subscribes a logging listener to the MBean named on the command line, then waits on
 * standard input.
 */
package com.oblatro.hieportal.sysmon;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Client {

	public static void main(String[] args) throws Exception {
		ApplicationContext context = new ClassPathXmlApplicationContext(
				"/beans-client.xml");

		MBeanServerConnection mbeanServerConnection = (MBeanServerConnection) context
				.getBean("mbeanServerConnection");
		System.out.println("MBean server = " + mbeanServerConnection);

		System.out.println("MBean count = "
				+ mbeanServerConnection.getMBeanCount());

		// With no argument this throws ArrayIndexOutOfBoundsException, and a badly formed name
		// throws MalformedObjectNameException.
		ObjectName mbeanName = new ObjectName(args[0]);
		System.out.println("Object name is " + mbeanName);

		System.out.println("MBean interface is " + mbeanName.getClass());
		System.out.println("Note: Events are logged in file:");
		System.out.println("Use Ctrl+C to stop the client");
		// A null filter lets every notification from that MBean reach the listener, which receives
		// a null handback.
		mbeanServerConnection.addNotificationListener(mbeanName,
				new SimpleNotificationListener(), null, null);
		// Block until input so the listener keeps receiving notifications
		System.in.read();
	}
}
