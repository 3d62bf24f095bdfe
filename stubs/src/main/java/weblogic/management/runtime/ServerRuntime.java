/*
 * Stand-in for the WebLogic host (not the real product): the server side of one WebLogic server.
 * Started in a node before the web application's listeners run, when the system property weblogic.Name
 * is set. It registers the runtime MBeans that the management code reads, and serves the platform
 * MBeanServer over a JMX RMI connector at the listen port, under the name
 * weblogic.management.mbeanservers.runtime, admitting only the admin user and password.
 *
 * System properties: weblogic.Name, weblogic.ListenPort, weblogic.ListenAddress (may be empty),
 * weblogic.Cluster (empty: the server is in no cluster), weblogic.management.username and
 * weblogic.management.password.
 */
package weblogic.management.runtime;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ServerRuntime implements ServletContainerInitializer {

	public static final String RUNTIME_SERVICE = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";

	/**
	 * The runtime service: names this server's configuration MBean.
	 */
	public interface RuntimeService {
		ObjectName getServerConfiguration();
	}

	/**
	 * This server's configuration.
	 */
	public interface ServerConfiguration {
		int getListenPort();

		String getListenAddress();

		/**
		 * @return the cluster's name, null when the server is in no cluster.
		 */
		ObjectName getCluster();
	}

	@Override
	public void onStartup(Set<Class<?>> classes, ServletContext context) throws ServletException {
		String name = System.getProperty("weblogic.Name");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			if (name != null && !server.isRegistered(new ObjectName(RUNTIME_SERVICE))) {
				int port = Integer.getInteger("weblogic.ListenPort");
				registerRuntime(server, name, port, System.getProperty("weblogic.ListenAddress", ""),
						System.getProperty("weblogic.Cluster", ""));
				startConnector(server, port, System.getProperty("weblogic.management.username"),
						System.getProperty("weblogic.management.password"));
			}
		} catch (Exception e) {
			throw new ServletException("The WebLogic stand-in did not start", e);
		}
	}

	/**
	 * Registers the runtime service and the configuration of the server.
	 */
	public static void registerRuntime(MBeanServer server, String name, final int listenPort, final String listenAddress,
			String cluster) throws JMException {
		final ObjectName clusterName = cluster.length() == 0 ? null : new ObjectName("com.bea:Name=" + cluster + ",Type=Cluster");
		final ObjectName configurationName = new ObjectName("com.bea:Name=" + name + ",Type=Server");
		ServerConfiguration configuration = new ServerConfiguration() {
			public int getListenPort() {
				return listenPort;
			}

			public String getListenAddress() {
				return listenAddress;
			}

			public ObjectName getCluster() {
				return clusterName;
			}
		};
		RuntimeService runtimeService = () -> configurationName;
		server.registerMBean(new StandardMBean(configuration, ServerConfiguration.class), configurationName);
		server.registerMBean(new StandardMBean(runtimeService, RuntimeService.class), new ObjectName(RUNTIME_SERVICE));
	}

	/**
	 * Serves the MBeanServer at rmi://localhost:listenPort/weblogic.management.mbeanservers.runtime.
	 */
	public static JMXConnectorServer startConnector(MBeanServer server, int listenPort, String user, String password)
			throws IOException {
		final String[] admin = {user, password};
		JMXAuthenticator authenticator = credentials -> {
			if (credentials instanceof String[] && Arrays.equals((String[]) credentials, admin)) {
				return new Subject(true, Collections.singleton(new JMXPrincipal(admin[0])), Collections.emptySet(),
						Collections.emptySet());
			}
			throw new SecurityException("Authentication failed: not the admin user and password");
		};
		LocateRegistry.createRegistry(listenPort);
		JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + listenPort + "/weblogic.management.mbeanservers.runtime"),
				Collections.singletonMap(JMXConnectorServer.AUTHENTICATOR, authenticator), server);
		connectorServer.start();
		return connectorServer;
	}
}
