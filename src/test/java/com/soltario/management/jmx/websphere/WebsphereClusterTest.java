/*
 * Runs two WebSphere processes of one cell in one JVM. System properties place this JVM as process
 * node1 of cell1/nodeA, and each process gets its own RMI connector. The test checks the computed
 * server info and that discovery finds only node2's uploader. It also checks that proxies reach an
 * MBean both through the admin service and through the deployment manager client, and that a
 * distributed upload goes to node2 but never back to node1.
 */
package com.soltario.management.jmx.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.ProcessRMIConnector;
import com.ibm.websphere.naming.NameServiceContextFactory;
import com.soltario.management.ServerFixtures;
import com.soltario.management.ServerFixtures.RecordingUploader;
import com.soltario.management.jmx.ClusterDiscovery;
import com.soltario.management.jmx.FileUploaderMBean;
import com.soltario.management.jmx.JMXServerInfoCalculator;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.WebsphereJMXServerInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * node1 is this JVM, as the shipped XML builds it on the WebSphere stand-in; node2 is another
 * MBeanServer behind its own RMI connector, in the same cell. A second uploader of node1's process
 * records what the deployment manager would wrongly send back to this process.
 */
public class WebsphereClusterTest {

	private static final String UPLOADER = "bean:name=SoltarioClusterFileUploader,cell=cell1,node=nodeA";

	@Test
	public void discoveryProxiesAndDistributionThroughTheStandIn() throws Exception {
		// These properties have to be set before the context is built, since the computed info
		// takes cell, node and process from them. The naming factory property sends JNDI lookups
		// to the NameServiceContextFactory class.
		System.setProperty("websphere.cell", "cell1");
		System.setProperty("websphere.node", "nodeA");
		System.setProperty("websphere.process", "node1");
		System.setProperty("java.naming.factory.initial", NameServiceContextFactory.class.getName());
		MBeanServer node1 = ManagementFactory.getPlatformMBeanServer();
		// node1's connector on port 19811 serves the platform MBeanServer.
		ProcessRMIConnector.start(node1, 19811, "cell1", "nodeA", "node1");
		RecordingUploader node1Uploader = new RecordingUploader();
		// This second uploader sits in nodeB, so its name does not extend UPLOADER, which names
		// nodeA.
		node1.registerMBean(new StandardMBean(node1Uploader, FileUploaderMBean.class),
				new ObjectName("bean:name=SoltarioClusterFileUploader,cell=cell1,node=nodeB,process=node1"));
		MBeanServer node2 = MBeanServerFactory.newMBeanServer();
		RecordingUploader node2Uploader = new RecordingUploader();
		// node2's uploader name is UPLOADER plus process=node2, which places it in cell1/nodeA as
		// process node2.
		ObjectName node2Name = new ObjectName(UPLOADER + ",process=node2");
		node2.registerMBean(new StandardMBean(node2Uploader, FileUploaderMBean.class), node2Name);
		ProcessRMIConnector.start(node2, 19812, "cell1", "nodeA", "node2");
		ClassPathXmlApplicationContext context = ServerFixtures.context("websphere");

		WebsphereJmxServerInfo self = (WebsphereJmxServerInfo) context.getBean("serverCalc", JMXServerInfoCalculator.class)
				.getJMXServerInfo();
		// The info prints as name@host:port, followed here by the cell, node and process taken
		// from the system properties.
		assertEquals("node1@" + JmxServerInfo.getLocalHostName() + ":19811 cell1/nodeA/node1",
				self + " " + self.getCell() + "/" + self.getNode() + "/" + self.getProcess());

		JMXServerInfoDao dao = context.getBean("jmxServerInfoJDBCDao", JMXServerInfoDao.class);
		// Each row carries the process name as both its server name and its process.
		dao.addServer(row("node1", 19811));
		dao.addServer(row("node2", 19812));
		ClusterDiscovery discovery = context.getBean("clusterDiscovery", ClusterDiscovery.class);
		assertEquals(Arrays.asList("node1", "node2"), discovery.getServerNames());
		// Querying by the bare bean name finds exactly one uploader, and the call below reaches
		// node2's recorder. node1, the current process, is left out.
		Map<JmxServerInfo, Object> uploaders = discovery.findObjects("bean:name=SoltarioClusterFileUploader", FileUploaderMBean.class);
		assertEquals(1, uploaders.size());
		((FileUploaderMBean) uploaders.values().iterator().next()).uploadFile("a".getBytes(), false, "p/", "n");
		assertEquals(1, node2Uploader.calls.size());

		AdminService adminService = AdminServiceFactory.getAdminService();
		// A proxy through the local admin service reaches this process's own uploader, which
		// writes the file under target/uploads.
		WebsphereJmxProxy.newProxyInstance(adminService, new ObjectName(UPLOADER + ",process=node1"), FileUploaderMBean.class)
				.uploadFile("here".getBytes(), false, "target/uploads/", "was.txt");
		assertEquals("here", new String(Files.readAllBytes(new File("target/uploads/was.txt").toPath())));
		// Listing both process addresses makes the deployment manager client reachable; the
		// property is cleared again further down.
		System.setProperty("websphere.cell.processes", "localhost:19811,localhost:19812");
		// Through the deployment manager client, the proxy reaches node2 by its full name.
		WebsphereJmxProxy.newProxyInstance(adminService.getDeploymentManagerAdminClient(), node2Name, FileUploaderMBean.class)
				.uploadFile("b".getBytes(), false, "p/", "n");
		assertEquals(2, node2Uploader.calls.size());

		FileUploaderMBean uploader = context.getBean("fileUploader", FileUploaderMBean.class);
		// A distributed upload reaches node2 with distribute false, and node1's second uploader
		// stays empty, so nothing was sent back to this process.
		uploader.uploadFile("a=1".getBytes(), true, "target/uploads/", "prefs.properties");
		assertEquals(Arrays.<Object>asList("a=1", false, "target/uploads/", "prefs.properties"), node2Uploader.calls.get(2));
		assertTrue(node1Uploader.calls.isEmpty());

		// With no deployment manager the file stays here
		System.clearProperty("websphere.cell.processes");
		// Without the process list, the upload is not forwarded, so node2's call count stays at
		// three.
		uploader.uploadFile("a=2".getBytes(), true, "target/uploads/", "prefs.properties");
		assertEquals(3, node2Uploader.calls.size());
		context.close();
	}

	/**
	 * Builds a WebSphere row on this machine in cell1/nodeA whose process name equals its server
	 * name.
	 */
	private static WebsphereJMXServerInfo row(String process, int port) {
		WebsphereJMXServerInfo row = ServerFixtures.row(new WebsphereJMXServerInfo(), process, port);
		row.setCell("cell1");
		row.setNode("nodeA");
		row.setProcess(process);
		return row;
	}
}
