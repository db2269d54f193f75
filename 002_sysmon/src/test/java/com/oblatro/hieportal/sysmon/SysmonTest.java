/*
 * Checks sysmon's event path for one MBean, XDSRegistryEvents, inside one JVM: a Spring proxy puts
 * the eventNotifierAdvice bean of beans-server.xml around a Callable, and each call through it,
 * returned or thrown, must make that MBean emit MessageReceived. The second test also serves the
 * platform MBeans over JMX RMI on port 9001 and runs Client.main with the name as its argument
 * until a line is typed.
 */
package com.oblatro.hieportal.sysmon;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.aopalliance.aop.Advice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SysmonTest {

	static final String NAME = "bean:name=XDSRegistryEvents";
	static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
	static final Path LOG = Path.of("sysmon-events.log");

	ClassPathXmlApplicationContext context;

	@Before
	public void loadServerContext() {
		context = new ClassPathXmlApplicationContext("/beans-server.xml");
	}

	@After
	public void closeServerContext() {
		context.close();
	}

	Callable<?> advised(Callable<?> target) {
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice((Advice) context.getBean("eventNotifierAdvice"));
		return (Callable<?>) factory.getProxy();
	}

	@Test
	public void everyAdvisedCallReturnedOrThrownNotifiesTheMBean() throws Exception {
		List<Notification> received = new ArrayList<>();
		SERVER.addNotificationListener(new ObjectName(NAME), (notification, handback) -> received.add(notification), null, null);

		assertEquals("message", advised(() -> "message").call());
		assertThrows(IOException.class, () -> advised(() -> { throw new IOException("broken message"); }).call());

		// One notification per call, the returned one and the thrown one; counted right after the
		// calls, so delivery must happen within them.
		assertEquals(2, received.size());
		for (Notification notification : received) {
			assertEquals("MessageReceived", notification.getType());
			assertEquals(new ObjectName(NAME), notification.getSource());
		}
	}

	@Test
	public void clientLogsNotificationsOfTheNamedMBeanUntilALineIsTyped() throws Exception {
		// Serves this JVM's MBeans at beans-client.xml's address, as the XDS server does.
		System.setProperty("java.rmi.server.hostname", "localhost");
		LocateRegistry.createRegistry(9001);
		JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:9001/jmxrmi"), null, SERVER).start();
		// Only text written past this length counts, so older log lines can't pass the test; a
		// missing file reads as length 0.
		long offset = LOG.toFile().length();
		PipedOutputStream typed = new PipedOutputStream();
		System.setIn(new PipedInputStream(typed));
		// Client.main blocks reading the piped stdin, so it runs on its own thread; get rethrows
		// its failure or fails after 5 seconds.
		FutureTask<?> client = new FutureTask<>(() -> {
			Client.main(new String[] { NAME });
			return null;
		});
		new Thread(client).start();

		Callable<?> service = advised(() -> "message");
		// Only this prefix is matched, so whatever the client writes after the # is not checked.
		String expected = "The notification is " + NAME + " MessageReceived #";
		String logged = "";
		// Up to 50 rounds of 200 ms; each makes a new call, since the client may not have
		// subscribed when earlier calls notify.
		for (int i = 0; i < 50 && !logged.contains(expected); i++) {
			service.call();
			Thread.sleep(200);
			logged = LOG.toFile().length() > offset ? Files.readString(LOG).substring((int) offset) : "";
		}
		assertTrue(logged, logged.contains(expected));

		// The typed line is what lets Client.main return; get then fails the test if it has not
		// returned within 5 seconds.
		typed.write('\n');
		typed.flush();
		client.get(5, TimeUnit.SECONDS);
	}
}
