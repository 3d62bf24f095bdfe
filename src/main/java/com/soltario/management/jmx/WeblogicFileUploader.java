/*
 * Pushes a file to every other member of this server's WebLogic cluster by invoking an uploadFile
 * operation on each peer's uploader MBean. The local MBean server is asked for this server's
 * configuration and its cluster; with no cluster the call returns without doing anything. The
 * cluster discovery object supplies both the peer list and each peer's MBean server connection, so
 * it and the local connection must be set before distributeFileToCluster runs.
 */
package com.soltario.management.jmx;

import com.soltario.logging.LoggerManager;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class WeblogicFileUploader extends FileUploader {

	protected static final String UPLOADER_NAME = "bean:name=SoltarioClusterFileUploader";

	private MBeanServer JMXConnection;

	private AbstractClusterDiscovery clusterDiscovery;

	private static Logger logger = LoggerManager.getInstance().getLogger("Debug", "Management", null, null,
			WeblogicFileUploader.class.getName());

	public MBeanServer getJMXConnection() {
		return JMXConnection;
	}

	public void setJMXConnection(MBeanServer connection) {
		JMXConnection = connection;
	}

	@Override
	public void distributeFileToCluster(Object data, String path, String name) {
		try {
			ObjectName runtimeService = new ObjectName(
					"com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

			ObjectName currentServer = (ObjectName) JMXConnection.getAttribute(runtimeService, "ServerConfiguration");

			ObjectName cluster = (ObjectName) JMXConnection.getAttribute(currentServer, "Cluster");

			if (cluster == null) {
				// we are not part of a cluster
				return;
			}

			ArrayList<JmxServerInfo> serverList = clusterDiscovery.getServerList();
			for (JmxServerInfo serverInfo : serverList) {
				// Compares the entry with the Name key of the local server's configuration object
				// name; a match means the entry is this server.
				if (serverInfo.getServerName().equals(currentServer.getKeyProperty("Name"))) {
					// no need to distribute the file to ourselves
					continue;
				}
				// Get the MBeanServerConnection for the managed server
				String serverName = serverInfo.getServerName();
				String jmxName = UPLOADER_NAME;
				logger.debug("WeblogicFileUploader: connecting to jmxName: " + jmxName + " and Location=" + serverName);
				// Arguments follow the order of the signature below; the boolean is always false
				// here.
				Object[] params = { data, false, path, name };
				String[] signature = { "java.lang.Object", "boolean", "java.lang.String", "java.lang.String" };

				MBeanServerConnection serverMBeanConnection = clusterDiscovery.getServerMBeanConnection(serverInfo);
				serverMBeanConnection.invoke(new ObjectName(jmxName), "uploadFile", params, signature);
			}

		} catch (Exception e) {
			// Any failure, whether in the lookup or at one peer, ends the loop and surfaces as a
			// FileUploadException, so peers after the failing one receive nothing.
			throw new FileUploadException(e);
		}

	}

	public AbstractClusterDiscovery getClusterDiscovery() {
		return clusterDiscovery;
	}

	public void setClusterDiscovery(AbstractClusterDiscovery clusterDiscovery) {
		this.clusterDiscovery = clusterDiscovery;
	}
}
