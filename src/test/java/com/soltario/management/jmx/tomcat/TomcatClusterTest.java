/*
 * Runs a two-node Tomcat cluster in one JVM. startCluster registers node1's Engine, builds the
 * context, stores both nodes' rows, and gives node2 a recording uploader, a second MBean and a
 * password-checking agent. The tests then drive discovery, the products explorer, the naming
 * strategies and the exported uploader. Name-ascending order makes the discovery test run before
 * the uploader test, so the uploader test sees node2's recorder already cleared.
 */
package com.soltario.management.jmx.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltario.crypto.CryptoCipheringTest;
import com.soltario.management.ServerFixtures;
import com.soltario.management.ServerFixtures.RecordingUploader;
import com.soltario.management.jmx.ClusterDiscovery;
import com.soltario.management.jmx.FileUploaderMBean;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.NamingFactoryBean;
import com.soltario.management.jmx.SoltarioProductsExplorer;
import com.soltario.management.jmx.TomcatNamingStrategy;
import com.soltario.management.jmx.WeblogicNamingStrategy;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.TomcatJMXServerInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * node1 is this JVM, as the shipped XML builds it; node2 is another MBeanServer behind a JMX agent
 * on loopback. The discovery runs first, while no connection to node2 is open yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TomcatClusterTest {

	/**
	 * The object name of node2's recording uploader. The uploader test also invokes node1's own
	 * uploader through the platform MBeanServer under this name.
	 */
	private static final String UPLOADER = "bean:name=SoltarioClusterFileUploader";
	/**
	 * The port of node2's RMI registry and agent. It is also stored as node2's port in its row, so
	 * discovery connects there.
	 */
	private static final int NODE2_PORT = 19012;

	private static ClassPathXmlApplicationContext context;
	/**
	 * A separate MBeanServer rather than the platform one, so node2's MBeans can be reached only
	 * through its agent.
	 */
	private static MBeanServer node2 = MBeanServerFactory.newMBeanServer();
	/**
	 * Static, so calls made during discovery and calls forwarded by node1's uploader land in one
	 * list across the tests.
	 */
	private static RecordingUploader node2Uploader = new RecordingUploader();
	private static JMXConnectorServer node2Agent;

	@BeforeClass
	public static void startCluster() throws Exception {
		// The Engine MBean is registered before the context is created, so it already exists while
		// the context starts.
		ServerFixtures.registerEngine("node1");
		context = ServerFixtures.context("tomcat");
		JMXServerInfoDao dao = context.getBean("jmxServerInfoJDBCDao", JMXServerInfoDao.class);
		// node1's row uses port 9011, where no agent listens; only node2's port has an agent
		// behind it.
		dao.addServer(ServerFixtures.row(new TomcatJMXServerInfo(), "node1", 9011));
		dao.addServer(ServerFixtures.row(new TomcatJMXServerInfo(), "node2", NODE2_PORT));
		node2.registerMBean(new StandardMBean(node2Uploader, FileUploaderMBean.class), new ObjectName(UPLOADER));
		// A further MBean under another name on node2, so node2 holds more than the one MBean that
		// matches UPLOADER.
		node2.registerMBean(new StandardMBean(new RecordingUploader(), FileUploaderMBean.class),
				new ObjectName("users:Type=UserBean,name=user1"));
		// The agent admits only the user admin with its one password; the password file written by
		// the tests must supply those credentials.
		node2Agent = ServerFixtures.startAgent(node2, NODE2_PORT, "admin", "secret");
	}

	@AfterClass
	public static void stopCluster() throws Exception {
		// Stops whichever agent is current, since the discovery test replaces the first one.
		node2Agent.stop();
		context.close();
	}

	@Test
	public void discoveryReachesNode2WithThePasswordFileCredentials() throws Exception {
		ClusterDiscovery discovery = context.getBean("clusterDiscovery", ClusterDiscovery.class);
		// Both stored rows appear, node1 before node2.
		assertEquals(Arrays.asList("node1", "node2"), discovery.getServerNames());

		// The password file now holds a wrong plain password, so node2 refuses the login. node1 is
		// never part of the result, so nothing is found, and the result is an empty map rather
		// than an exception.
		writePasswordFile("wrong", false);
		assertTrue(discovery.findObjects(UPLOADER, FileUploaderMBean.class).isEmpty());

		// The file now holds the encrypted form with the encrypted flag set. It has to decrypt to
		// the agent's password for the login to succeed.
		writePasswordFile(CryptoCipheringTest.encrypt("secret"), true);
		Map<JmxServerInfo, Object> uploaders = discovery.findObjects(UPLOADER, FileUploaderMBean.class);
		// The key is a freshly built info, equal to discovery's own by name, host and port, so map
		// lookups work without discovery's instance.
		assertEquals(Collections.singleton(info("node2", NODE2_PORT)), uploaders.keySet());
		((FileUploaderMBean) uploaders.get(info("node2", NODE2_PORT))).uploadFile("a".getBytes(), false, "p/", "n");
		((FileUploaderMBean) discovery.findObject(info("node2", NODE2_PORT), UPLOADER, FileUploaderMBean.class))
				.uploadFile("b".getBytes(), false, "p/", "n");
		// Both calls reached node2's recorder: the one through the map's proxy and the one through
		// findObject.
		assertEquals(2, node2Uploader.calls.size());
		// Asking for node1, this JVM's own server, gives null.
		assertNull(discovery.findObject(info("node1", 9011), UPLOADER, FileUploaderMBean.class));
		assertEquals(1, discovery.findObjects(UPLOADER, FileUploaderMBean.class, info("node2", NODE2_PORT)).size());
		assertTrue(discovery.isSessionManagersAccessible("SoltarioDomain:componentName=SessionManager"));

		// Once node2's agent stops, the check fails. After a plain-text password file is written
		// and a new agent starts on the same port, the check passes again, so discovery does not
		// keep using the dead connection.
		node2Agent.stop();
		assertFalse(discovery.isSessionManagersAccessible("SoltarioDomain:componentName=SessionManager"));
		writePasswordFile("secret", false);
		node2Agent = ServerFixtures.startAgent(node2, NODE2_PORT, "admin", "secret");
		assertTrue(discovery.isSessionManagersAccessible("SoltarioDomain:componentName=SessionManager"));
		// Cleared so that the uploader test, which runs later by name order, finds its own call at
		// index 0.
		node2Uploader.calls.clear();
	}

	@Test
	public void explorerListsTheProductsWithoutMBean() throws Exception {
		SoltarioProductsExplorer explorer = context.getBean("productsExplorer", SoltarioProductsExplorer.class);
		// With no product MBean registered, both products count as disabled. Registering an MBean
		// whose name carries name=Reports removes Reports from the list.
		assertEquals(Arrays.asList("Workspace", "Reports"), explorer.getDisabledProductsList());
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new RecordingUploader(),
				FileUploaderMBean.class), new ObjectName("soltario:type=Product,name=Reports,version=2"));
		assertEquals(Arrays.asList("Workspace"), explorer.getDisabledProductsList());
	}

	@Test
	public void namingStrategiesGiveTheBeanName() throws Exception {
		NamingFactoryBean factory = new NamingFactoryBean();
		factory.setBeanName(UPLOADER);
		factory.setNamingStrategy(new TomcatNamingStrategy());
		// Both the Tomcat and the WebLogic strategies return the bean name unchanged.
		assertEquals(UPLOADER, factory.getObject());
		factory.setNamingStrategy(new WeblogicNamingStrategy());
		assertEquals(UPLOADER, factory.getObject());
	}

	/**
	 * Through the exported MBean: written here, sent to node2 only when distributed; a file that
	 * is not sent gets its log4j DTD path rewritten to its folder.
	 */
	@Test
	public void uploaderWritesHereAndSendsToNode2() throws Exception {
		// Files are written under target/uploads, relative to the working directory.
		File dir = new File("target/uploads");
		ObjectName uploader = new ObjectName(UPLOADER);
		// The signature has to list uploadFile's parameter types exactly, or invoke cannot find
		// the operation.
		String[] signature = {"java.lang.Object", "boolean", "java.lang.String", "java.lang.String"};
		MBeanServer node1 = ManagementFactory.getPlatformMBeanServer();
		// Invoked through node1's platform MBeanServer, as a JMX client would, with distribute set
		// to true.
		node1.invoke(uploader, "uploadFile", new Object[] {"a=1".getBytes(), true, dir + "/", "prefs.properties"}, signature);
		assertEquals("a=1", new String(Files.readAllBytes(new File(dir, "prefs.properties").toPath())));
		// node2 recorded the same bytes with distribute false and an empty path, while node1 wrote
		// the file under the given folder.
		assertEquals(Arrays.<Object>asList("a=1", false, "", "prefs.properties"), node2Uploader.calls.get(0));

		// A log4j file whose DTD points to another folder. On a local-only upload, the SYSTEM path
		// is rewritten to log4j.dtd in the target folder and a trailing newline is added.
		String log4j = "<!DOCTYPE log4j:configuration SYSTEM \"file:///C:/old/log4j.dtd\">";
		node1.invoke(uploader, "uploadFile", new Object[] {log4j.getBytes(), false, dir + "/", "log4j-test.xml"}, signature);
		// distribute is false, so node2's call count stays at one.
		assertEquals(1, node2Uploader.calls.size());
		String dtd = "file:///" + dir.getPath() + "/log4j.dtd";
		assertEquals(log4j.replace("file:///C:/old/log4j.dtd", dtd) + "\n",
				new String(Files.readAllBytes(new File(dir, "log4j-test.xml").toPath())));
	}

	/**
	 * Overwrites target/jmxremote.password with three lines: username, password, and whether the
	 * password is encrypted. For example: username admin, password wrong, encrypted false.
	 */
	private static void writePasswordFile(String password, boolean encrypted) throws Exception {
		FileWriter writer = new FileWriter("target/jmxremote.password");
		writer.write("username admin\npassword " + password + "\nencrypted " + encrypted + "\n");
		writer.close();
	}

	/**
	 * Builds the key discovery uses for a server on this machine, equal to discovery's own key by
	 * name, host and port.
	 */
	private static JmxServerInfo info(String name, int port) {
		JmxServerInfo info = new TomcatJmxServerInfo();
		info.setServerName(name);
		info.setServerHost(JmxServerInfo.getLocalHostName());
		info.setIiopPort(port);
		return info;
	}
}
