/*
 * Stand-in for the WebSphere host (not the real product): the RMI connector of a process. Started in a
 * node before the web application's listeners run, when the system property websphere.process is set:
 * it serves the platform MBeanServer over a JMX RMI connector bound as JMXConnector in an RMI registry
 * at the port websphere.rmiConnector.port, and registers the MBean
 * WebSphere:type=JMXConnector,name=RMIConnector (with the cell, node and process keys), whose
 * operation getProperties gives the connector's "port".
 */
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.management.remote.rmi.RMIJRMPServerImpl;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ProcessRMIConnector implements DynamicMBean, ServletContainerInitializer {

	private final Properties properties = new Properties();

	@Override
	public void onStartup(Set<Class<?>> classes, ServletContext context) throws ServletException {
		AdminService adminService = AdminServiceFactory.getAdminService();
		try {
			if (adminService.getProcessName() != null && ManagementFactory.getPlatformMBeanServer()
					.queryNames(new ObjectName("WebSphere:type=JMXConnector,*"), null).isEmpty()) {
				start(ManagementFactory.getPlatformMBeanServer(), Integer.getInteger("websphere.rmiConnector.port"),
						adminService.getCellName(), adminService.getNodeName(), adminService.getProcessName());
			}
		} catch (Exception e) {
			throw new ServletException("The WebSphere stand-in did not start", e);
		}
	}

	/**
	 * Serves the MBeanServer of the process at rmi://localhost:port/JMXConnector and registers its
	 * RMIConnector MBean there.
	 */
	public static void start(MBeanServer server, int port, String cell, String node, String process) throws Exception {
		Registry registry = LocateRegistry.createRegistry(port);
		RMIJRMPServerImpl rmiServer = new RMIJRMPServerImpl(0, null, null, null);
		new RMIConnectorServer(new JMXServiceURL("rmi", null, 0), null, rmiServer, server).start();
		registry.rebind("JMXConnector", rmiServer.toStub());
		ProcessRMIConnector connector = new ProcessRMIConnector();
		connector.properties.setProperty("port", String.valueOf(port));
		server.registerMBean(connector, new ObjectName("WebSphere:type=JMXConnector,name=RMIConnector,cell=" + cell
				+ ",node=" + node + ",process=" + process));
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		if ("getProperties".equals(actionName)) {
			return properties;
		}
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanOperationInfo getProperties = new MBeanOperationInfo("getProperties", "The connector's properties",
				new MBeanParameterInfo[0], Properties.class.getName(), MBeanOperationInfo.INFO);
		return new MBeanInfo(getClass().getName(), "RMI connector", null, null,
				new MBeanOperationInfo[] {getProperties}, null);
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName());
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		return new AttributeList();
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}
}
