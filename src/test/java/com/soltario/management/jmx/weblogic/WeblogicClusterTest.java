/*
 * Runs a two-node WebLogic cluster in one JVM through the ServerRuntime class. node1 is the
 * platform MBeanServer with a runtime and a connector; node2 is a separate MBeanServer with its
 * own connector and a recording uploader. The test checks the server info computed for node1 and
 * that discovery takes the admin credentials from WORKSPACE_SETTINGS, with the password stored
 * encrypted. It also checks that the uploader forwards a distributed file to node2, and that
 * nothing is forwarded once node1 is outside a cluster.
 */
package com.soltario.management.jmx.weblogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltario.crypto.CryptoCipheringTest;
import com.soltario.management.ServerFixtures;
import com.soltario.management.ServerFixtures.RecordingUploader;
import com.soltario.management.jmx.ClusterDiscovery;
import com.soltario.management.jmx.FileUploaderMBean;
import com.soltario.management.jmx.JMXServerInfoCalculator;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.WeblogicJMXServerInfo;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import weblogic.management.runtime.ServerRuntime;

/**
 * node1 is this JVM, as the shipped XML builds it on the WebLogic stand-in; node2 is another
 * MBeanServer behind its own stand-in connector. node1 admits another admin password than node2,
 * so a file sent back to node1 would fail the upload.
 */
public class WeblogicClusterTest {

	private static final String UPLOADER = "bean:name=SoltarioClusterFileUploader";

	@Test
	public void discoveryAndDistributionWithTheStoredAdminCredentials() throws Exception {
		MBeanServer node1 = ManagementFactory.getPlatformMBeanServer();
		// Registers node1's runtime in Cluster1 on port 17001; the server info calculator reads
		// this runtime.
		ServerRuntime.registerRuntime(node1, "node1", 17001, "", "Cluster1");
		// node1's connector admits a different password from node2's, so the stored password can
		// open at most one of them.
		ServerRuntime.startConnector(node1, 17001, "weblogic", "other");
		MBeanServer node2 = MBeanServerFactory.newMBeanServer();
		RecordingUploader node2Uploader = new RecordingUploader();
		node2.registerMBean(new StandardMBean(node2Uploader, FileUploaderMBean.class), new ObjectName(UPLOADER));
		// node2 listens on 17002, the port later stored in its row.
		ServerRuntime.startConnector(node2, 17002, "weblogic", "welcome1");
		// The context is built only after both connectors run and node1's runtime exists.
		ClassPathXmlApplicationContext context = ServerFixtures.context("weblogic");

		WeblogicJmxServerInfo self = (WeblogicJmxServerInfo) context.getBean("serverCalc", JMXServerInfoCalculator.class)
				.getJMXServerInfo();
		// The computed info prints as name@host:port, for example node1@myhost:17001, and its IIOP
		// host is this machine's name.
		assertEquals("node1@" + JmxServerInfo.getLocalHostName() + ":17001", self.toString());
		assertEquals(JmxServerInfo.getLocalHostName(), self.getIiopHost());

		JMXServerInfoDao dao = context.getBean("jmxServerInfoJDBCDao", JMXServerInfoDao.class);
		dao.addServer(ServerFixtures.row(new WeblogicJMXServerInfo(), "node1", 17001));
		dao.addServer(ServerFixtures.row(new WeblogicJMXServerInfo(), "node2", 17002));
		// The settings are written straight to the table with SQL. Each row's TYPE holds the
		// security setting class name.
		JdbcTemplate settings = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		// VALUE is quoted as an identifier so that the database does not read the column name as a
		// keyword.
		String insert = "INSERT INTO WORKSPACE_SETTINGS (TYPE, NAME, \"VALUE\") VALUES ('com.soltario.jad.rap.settings.SecuritySetting', ?, ?)";
		settings.update(insert, "serverAdminName", "weblogic");
		// The password is stored encrypted, as the application reads it, but it is wrong for
		// node2.
		settings.update(insert, "serverAdminPassword", CryptoCipheringTest.encrypt("wrong"));

		ClusterDiscovery discovery = context.getBean("clusterDiscovery", ClusterDiscovery.class);
		assertEquals(Arrays.asList("node1", "node2"), discovery.getServerNames());
		// node2 refuses the wrong password and node1 is left out as this server, so nothing is
		// found.
		assertTrue(discovery.findObjects(UPLOADER, FileUploaderMBean.class).isEmpty());
		// Only the row changes, and the next lookup succeeds, so the password is read again for
		// each lookup rather than kept from the first one.
		settings.update("UPDATE WORKSPACE_SETTINGS SET \"VALUE\" = ? WHERE NAME = 'serverAdminPassword'",
				CryptoCipheringTest.encrypt("welcome1"));
		Map<JmxServerInfo, Object> uploaders = discovery.findObjects(UPLOADER, FileUploaderMBean.class);
		// Infos print as name@host:port; cutting from each @ to the closing bracket leaves only
		// the names, here just node2.
		assertEquals("[node2]", uploaders.keySet().toString().replaceAll("@[^\\]]*", ""));
		((FileUploaderMBean) uploaders.values().iterator().next()).uploadFile("a".getBytes(), false, "p/", "n");
		assertEquals(1, node2Uploader.calls.size());

		FileUploaderMBean uploader = context.getBean("fileUploader", FileUploaderMBean.class);
		// A distributed upload through node1's uploader bean reaches node2 with distribute false
		// and the same path.
		uploader.uploadFile("a=1".getBytes(), true, "target/uploads/", "prefs.properties");
		assertEquals(Arrays.<Object>asList("a=1", false, "target/uploads/", "prefs.properties"), node2Uploader.calls.get(1));

		// In no cluster, nothing is sent
		node1.unregisterMBean(new ObjectName(ServerRuntime.RUNTIME_SERVICE));
		// Both of node1's MBeans have to be unregistered before the runtime is registered again,
		// because a name cannot be registered twice. The new registration uses an empty cluster
		// name.
		node1.unregisterMBean(new ObjectName("com.bea:Name=node1,Type=Server"));
		ServerRuntime.registerRuntime(node1, "node1", 17001, "", "");
		uploader.uploadFile("a=2".getBytes(), true, "target/uploads/", "prefs.properties");
		// Still two calls, so the distributed upload was not forwarded to node2.
		assertEquals(2, node2Uploader.calls.size());
		context.close();
	}
}
