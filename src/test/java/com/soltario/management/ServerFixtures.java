/*
 * Test helpers that build what a cluster node needs. They provide a Tomcat-style Engine MBean
 * whose jvmRoute names this node, a Spring context built from the common and per-type XML files,
 * and server rows on this machine. They also provide a recording uploader for a remote node and a
 * password-checking JMX agent over RMI. Tests combine them so that discovery sees this JVM as one
 * member and a separate MBeanServer as another.
 */
package com.soltario.management;

import com.soltario.management.jmx.FileUploaderMBean;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.entity.JMXServerInfo;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * What the tests need of a node: the Engine MBean that Tomcat would register, and the Spring
 * context of a server type, built from the shipped XML.
 */
public class ServerFixtures {

	/**
	 * Tomcat's Engine, with its attribute named as Tomcat names it.
	 */
	public interface Engine {
		/**
		 * With the lower-case j, StandardMBean exposes the attribute as jvmRoute, the same name
		 * Tomcat's Engine uses.
		 */
		String getjvmRoute();
	}

	public static void registerEngine(final String jvmRoute) throws JMException {
		// A lambda works because Engine has a single method; StandardMBean exposes it as a
		// read-only attribute of the platform MBeanServer.
		Engine engine = () -> jvmRoute;
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(engine, Engine.class),
				new ObjectName("Catalina:type=Engine"));
	}

	public static ClassPathXmlApplicationContext context(String serverType) {
		// The common file is loaded first and the type file second; for tomcat the files are
		// management-common.xml and management-tomcat.xml.
		return new ClassPathXmlApplicationContext("management-common.xml", "management-" + serverType + ".xml");
	}

	/**
	 * @return the row, for the server of that name and port on this machine.
	 */
	public static <T extends JMXServerInfo> T row(T row, String name, int port) {
		// The host is set to this machine's name, so the row's host equals what
		// JmxServerInfo.getLocalHostName returns to the code under test.
		row.setServerName(name);
		row.setServerHost(JmxServerInfo.getLocalHostName());
		row.setIiopPort(port);
		return row;
	}

	/**
	 * An uploader of another server, which keeps the calls it gets.
	 */
	public static class RecordingUploader implements FileUploaderMBean {
		public final List<List<Object>> calls = new ArrayList<List<Object>>();

		@Override
		public void uploadFile(Object data, boolean distribute, String path, String name) {
			// Stores the payload as text together with the other arguments, so a test can compare
			// one call to a list such as [a=1, false, , prefs.properties]. The cast requires the
			// data to be a byte array.
			calls.add(Arrays.<Object>asList(new String((byte[]) data), distribute, path, name));
		}

		@Override
		public void distributeFileToCluster(Object data, String path, String name) {
		}
	}

	/**
	 * Starts a JMX connector server for the MBeanServer, as a JVM agent offers it at
	 * rmi://host:port/jmxrmi, accepting only the given user and password.
	 */
	public static JMXConnectorServer startAgent(MBeanServer server, int port, final String user, final String password)
			throws IOException {
		try {
			// createRegistry throws ExportException when a registry already holds the port in this
			// JVM. Catching it lets a later start on the same port reuse the earlier registry.
			LocateRegistry.createRegistry(port);
		} catch (ExportException e) {
			// started before
		}
		JMXAuthenticator authenticator = credentials -> {
			// The RMI connector passes the client's credentials as given. Only a String array
			// equal to exactly the user and then the password is accepted. A null, a different
			// order or a non-array value is refused, the last by a ClassCastException.
			if (Arrays.equals((String[]) credentials, new String[] {user, password})) {
				return new Subject();
			}
			throw new SecurityException("Invalid username or password");
		};
		JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"),
				Collections.singletonMap(JMXConnectorServer.AUTHENTICATOR, authenticator), server);
		// The agent is live once start returns. The caller owns it and must stop it, or the port
		// stays served.
		connectorServer.start();
		return connectorServer;
	}
}
