/*
 * Stand-in for the WebSphere host (not the real product): the admin service of this process, over
 * the platform MBeanServer. The system properties websphere.cell, websphere.node and
 * websphere.process name this process; websphere.cell.processes lists the RMI connectors
 * (host:port, comma separated) of the cell's processes that the deployment manager reaches.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * A plain class here; in WebSphere, AdminService is an interface.
 */
public class AdminService {

	public String getCellName() {
		return System.getProperty("websphere.cell");
	}

	public String getNodeName() {
		return System.getProperty("websphere.node");
	}

	public String getProcessName() {
		return System.getProperty("websphere.process");
	}

	/**
	 * @return the name of this server, whose key "name" is the process name.
	 */
	public ObjectName getLocalServer() {
		try {
			// Only the type, name, cell, node and process keys are set; the server MBean name in
			// WebSphere carries further keys, such as version and mbeanIdentifier.
			return new ObjectName("WebSphere:type=Server,name=" + getProcessName() + ",cell=" + getCellName()
					+ ",node=" + getNodeName() + ",process=" + getProcessName());
		} catch (JMException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws JMException {
		return ManagementFactory.getPlatformMBeanServer().invoke(name, operation, params, signature);
	}

	/**
	 * @return a client that sees the MBeans of every process of the cell.
	 * @throws AdminException when no deployment manager is configured or no process answers it.
	 */
	public AdminClient getDeploymentManagerAdminClient() throws AdminException {
		String processes = System.getProperty("websphere.cell.processes", "").trim();
		if (processes.length() == 0) {
			throw new AdminException("No deployment manager is configured (websphere.cell.processes)");
		}
		AdminClient adminClient = new AdminClient(Arrays.asList(processes.split(",")));
		try {
			adminClient.queryNames(new ObjectName("WebSphere:type=JMXConnector,*"), null);
		} catch (IOException e) {
			throw new AdminException("The deployment manager cannot be reached: " + e.getMessage());
		} catch (JMException e) {
			throw new AdminException(e.toString());
		}
		return adminClient;
	}
}
