// Stand-in for the HIE servers that host sysmon (XDS registry and repository, OpenATNA, PIX manager).
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.aopalliance.aop.Advice;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class HieServer {

	public interface MessageService {
		String receive(String message);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "localhost");
		ApplicationContext context = new ClassPathXmlApplicationContext("/beans-server.xml");
		for (String port : args) {
			LocateRegistry.createRegistry(Integer.parseInt(port));
			JMXConnectorServerFactory.newJMXConnectorServer(
					new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"),
					null, ManagementFactory.getPlatformMBeanServer()).start();
			System.out.println("Serving MBeans on port " + port);
		}

		MessageService target = message -> {
			if (message.isEmpty())
				throw new IllegalArgumentException("empty message");
			return message;
		};
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice((Advice) context.getBean("eventNotifierAdvice"));
		MessageService service = (MessageService) factory.getProxy(HieServer.class.getClassLoader());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				System.out.println("Received: " + service.receive(line));
			} catch (RuntimeException e) {
				System.out.println("Error: " + e.getMessage());
			}
		}
	}
}
