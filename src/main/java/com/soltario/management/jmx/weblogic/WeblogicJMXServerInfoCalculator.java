/*
 * Describes the local WebLogic server to the JMX layer. Once the MBean server is set through
 * setJMXConnection, afterPropertiesSet gets the current server's configuration MBean from the
 * runtime service. It takes the name, listen address and listen port from that MBean, and the
 * local host name serves as server host. getJMXServerInfo returns the result, which is null before
 * initialization.
 */
package com.soltario.management.jmx.weblogic;

import com.soltario.management.jmx.JMXServerInfoCalculator;
import com.soltario.management.jmx.JmxServerInfo;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.springframework.beans.factory.InitializingBean;

public class WeblogicJMXServerInfoCalculator implements JMXServerInfoCalculator, InitializingBean {

	private static final String SERVER_CONFIGURATION_ATTRIBUTE = "ServerConfiguration";
	private static final String JMXNAME_RUNTIME_SERVICE = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
	
	private MBeanServer mbeanServer;
	private WeblogicJmxServerInfo serverInfo;

	public MBeanServer getJMXConnection() {
		return mbeanServer;
	}

	public void setJMXConnection(MBeanServer connection) {
		this.mbeanServer = connection;
	}

	@Override
	public void afterPropertiesSet() throws Exception {

		serverInfo = new WeblogicJmxServerInfo();
		
		ObjectName runtimeService = new ObjectName(JMXNAME_RUNTIME_SERVICE);
		// ServerConfiguration holds the ObjectName of this server's configuration MBean, whose
		// Name key gives the server name.
		ObjectName currentServer = (ObjectName) getJMXConnection().getAttribute(runtimeService, SERVER_CONFIGURATION_ATTRIBUTE);
		
		String serverName = currentServer.getKeyProperty("Name");
		String host = getListenAddress();
		// The listen port becomes the IIOP port that the discovery bean later connects to.
		Integer port = (Integer) getJMXConnection().getAttribute(currentServer, "ListenPort");
		
		// The server host is always the local machine name, while the IIOP host holds the
		// configured listen address.
		serverInfo.setServerHost(JmxServerInfo.getLocalHostName());
		serverInfo.setServerName(serverName);
		serverInfo.setIiopHost(host);
		serverInfo.setIiopPort(port);
	}

	@Override
	public JmxServerInfo getJMXServerInfo() {
		return serverInfo;
	}

	/**
	 * Repeats the configuration lookup and returns ListenAddress, or the local host name when that
	 * is null or empty.
	 */
	private String getListenAddress() throws Exception {
		ObjectName runtimeService = new ObjectName(JMXNAME_RUNTIME_SERVICE);
		ObjectName currentServer = (ObjectName) getJMXConnection().getAttribute(runtimeService, SERVER_CONFIGURATION_ATTRIBUTE);
		String host = (String) getJMXConnection().getAttribute(currentServer, "ListenAddress");
		if (host != null && !host.equals("")){
			return host;
		}
		return JmxServerInfo.getLocalHostName();
	}

}
