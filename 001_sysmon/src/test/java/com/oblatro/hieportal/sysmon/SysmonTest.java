/*
 * Checks sysmon's event path inside one JVM: a Spring proxy puts the eventNotifierAdvice bean of
 * beans-server.xml around a Callable, and each call through it, returned or thrown, must make four
 * platform MBeans emit MessageReceived. The same MBeans are served over JMX RMI on ports 9001 to
 * 9003 for Client.main, which logs to sysmon-events.log until a line is typed. Each test gets a
 * fresh server context.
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

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.aopalliance.aop.Advice;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SysmonTest {

	static final String[] NAMES = { "bean:name=XDSRegistryEvents", "bean:name=XDSRepositoryEvents",
			"bean:name=OpenAtnaEvents", "bean:name=PIXMgrEvents" };
	static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
	static final Path LOG = Path.of("sysmon-events.log");

	ClassPathXmlApplicationContext context;

	// Serves this JVM's MBeans at the three addresses of beans-client.xml, as the HIE servers do.
	@BeforeClass
	public static void serveMBeans() throws Exception {
		System.setProperty("java.rmi.server.hostname", "localhost");
		for (int port = 9001; port <= 9003; port++) {
			LocateRegistry.createRegistry(port);
			JMXConnectorServerFactory.newJMXConnectorServer(
					new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), null, SERVER).start();
		}
	}

	@Before
	public void loadServerContext() {
		context = new ClassPathXmlApplicationContext("/beans-server.xml");
	}

	@After
	public void closeServerContext() {
		context.close();
	}

	/**
	 * ProxyFactory gives a proxy that implements the target's interfaces, here Callable, so the
	 * cast holds; the advice bean is taken from the current test's context.
	 */
	Callable<?> advised(Callable<?> target) {
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice((Advice) context.getBean("eventNotifierAdvice"));
		return (Callable<?>) factory.getProxy();
	}

	@Test
	public void everyAdvisedCallReturnedOrThrownNotifiesEachMBean() throws Exception {
		List<Notification> received = new ArrayList<>();
		for (String name : NAMES)
			SERVER.addNotificationListener(new ObjectName(name), (notification, handback) -> received.add(notification), null, null);

		assertEquals("message", advised(() -> "message").call());
		assertThrows(IOException.class, () -> advised(() -> { throw new IOException("broken message"); }).call());

		// Two calls times four MBeans, each call's four arriving in NAMES order, as the i % 4
		// check requires; the count is taken right after the calls, so the notifications must be
		// delivered before each call returns or throws.
		assertEquals(8, received.size());
		for (int i = 0; i < 8; i++) {
			assertEquals("MessageReceived", received.get(i).getType());
			assertEquals(new ObjectName(NAMES[i % 4]), received.get(i).getSource());
		}
	}

	@Test
	public void notifierWithoutRaiseNotificationSendsNothing() {
		List<Notification> sent = new ArrayList<>();
		JMXEventNotifier notifier = new JMXEventNotifier();
		notifier.setNotificationPublisher(sent::add);
		notifier.notifyMessageReceived();
		assertTrue(sent.isEmpty());
	}

	@Test
	public void clientLogsNotificationsOfEachMBeanUntilALineIsTyped() throws Exception {
		// Only log text written past this length is read, so lines from earlier runs can't pass
		// the check; a missing file gives length 0.
		long offset = LOG.toFile().length();
		PipedOutputStream typed = new PipedOutputStream();
		System.setIn(new PipedInputStream(typed));
		// Client.main blocks reading the piped stdin, so it runs on its own thread; get at the end
		// rethrows its failure or fails after 5 seconds.
		FutureTask<?> client = new FutureTask<>(() -> {
			Client.main(new String[0]);
			return null;
		});
		new Thread(client).start();

		Callable<?> service = advised(() -> "message");
		String logged = "";
		// Up to 50 rounds of 200 ms, about 10 seconds; each round makes a new call, since the
		// client may not have subscribed yet when earlier calls notify.
		for (int i = 0; i < 50 && !logsEachName(logged); i++) {
			service.call();
			Thread.sleep(200);
			logged = LOG.toFile().length() > offset ? Files.readString(LOG).substring((int) offset) : "";
		}
		assertTrue(logged, logsEachName(logged));

		typed.write('\n');
		typed.flush();
		client.get(5, TimeUnit.SECONDS);
	}

	static boolean logsEachName(String logged) {
		for (String name : NAMES)
			if (!logged.contains("Received Notification [MessageReceived] for " + name))
				return false;
		return true;
	}

	@Test(expected = InstanceNotFoundException.class)
	public void clientEndsWhenAnMBeanIsMissing() throws Exception {
		SERVER.unregisterMBean(new ObjectName("bean:name=PIXMgrEvents"));
		// Runs on the test thread, so main has to throw on the missing MBean rather than block on
		// stdin.
		Client.main(new String[0]);
	}
}
