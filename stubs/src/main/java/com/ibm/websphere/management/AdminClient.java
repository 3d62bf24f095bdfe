/*
 * Stand-in for the WebSphere host (not the real product): the deployment manager's client. It sees
 * the MBeans of every process of the cell, and sends each call to the process that holds the MBean,
 * over that process's RMI connector, found in the RMI registry at the process's host:port.
 */
package com.ibm.websphere.management;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * A concrete class with a package-private constructor, so it can only be built from inside its own
 * package; in WebSphere, AdminClient is an interface.
 */
public class AdminClient {

	private final List<String> processes;

	AdminClient(List<String> processes) {
		this.processes = processes;
	}

	/**
	 * @return the matching names of all processes that answer.
	 * @throws IOException when no process answers.
	 */
	public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException {
		Set<ObjectName> names = new HashSet<ObjectName>();
		int answered = 0;
		for (String process : processes) {
			JMXConnector connector = connect(process);
			if (connector != null) {
				try {
					names.addAll(connector.getMBeanServerConnection().queryNames(name, query));
					answered++;
				} finally {
					connector.close();
				}
			}
		}
		if (answered == 0) {
			throw new IOException("No process of the cell answers: " + processes);
		}
		return names;
	}

	/**
	 * Invokes the operation in the process that holds the MBean.
	 */
	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
			throws IOException, JMException {
		for (String process : processes) {
			JMXConnector connector = connect(process);
			if (connector != null) {
				try {
					MBeanServerConnection connection = connector.getMBeanServerConnection();
					if (connection.isRegistered(name)) {
						return connection.invoke(name, operation, params, signature);
					}
				} finally {
					connector.close();
				}
			}
		}
		throw new InstanceNotFoundException(name + " is in no process of the cell");
	}

	/**
	 * @return the connector to the process at host:port, or null when the process does not answer.
	 */
	private JMXConnector connect(String process) {
		try {
			String[] hostAndPort = process.trim().split(":");
			RMIServer server = (RMIServer) LocateRegistry.getRegistry(hostAndPort[0], Integer.parseInt(hostAndPort[1]))
					.lookup("JMXConnector");
			JMXConnector connector = new RMIConnector(server, null);
			connector.connect();
			return connector;
		} catch (Exception e) {
			return null;
		}
	}
}
