/*
 * Describes the local WebSphere process once, when Spring initializes the bean. Cell, node,
 * process and server names come from the AdminService, and the host name comes from the local
 * machine. The IIOP port is read from the properties of the RMI connector MBean. setJMXConnection
 * must be called before afterPropertiesSet, because the MBeanServer is queried there. Until then
 * getJMXServerInfo returns null.
 */
package com.soltario.management.jmx.websphere;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.soltario.management.jmx.JMXServerInfoCalculator;
import com.soltario.management.jmx.JmxServerInfo;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.springframework.beans.factory.InitializingBean;

public class WebsphereJMXServerInfoCalculator implements JMXServerInfoCalculator, InitializingBean {

	private WebsphereJmxServerInfo _srvInfo;
	private MBeanServer _mbeanServer;

	public WebsphereJMXServerInfoCalculator() {

	}

	public MBeanServer getJMXConnection() {
		return _mbeanServer;
	}

	public void setJMXConnection(MBeanServer connection) {
		_mbeanServer = connection;
	}

	@Override
	public JmxServerInfo getJMXServerInfo() {
		return _srvInfo;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		_srvInfo = new WebsphereJmxServerInfo();

		AdminService adminService = AdminServiceFactory.getAdminService();
		_srvInfo.setCell(adminService.getCellName());
		_srvInfo.setNode(adminService.getNodeName());
		_srvInfo.setProcess(adminService.getProcessName());

		_srvInfo.setServerName(adminService.getLocalServer().getKeyProperty("name"));
		_srvInfo.setServerHost(JmxServerInfo.getLocalHostName());

		// The pattern matches every JMXConnector MBean in the WebSphere domain, for example both
		// an RMI and a SOAP connector.
		Set<ObjectInstance> set = getJMXConnection().queryMBeans(new ObjectName("WebSphere:*,type=JMXConnector"), null );

		ObjectName rmiConnector = null;

		Iterator<ObjectInstance> iter = set.iterator();
		while (iter.hasNext()) {
			ObjectInstance element = iter.next();
			// The name comparison ignores case, and the first match ends the search.
			if ( element.getObjectName().getKeyProperty("name").equalsIgnoreCase("RMIConnector") ) {
				rmiConnector = element.getObjectName();
				break;
			}
		}

		// Without one, as on a server with only a SOAP connector, the IIOP port stays 0.
		if (rmiConnector != null) {
			Properties props = (Properties) adminService.invoke(rmiConnector, "getProperties", new Object[0], new String[0]);
			// The "port" property is parsed as a decimal int. A missing or non-numeric value
			// throws NumberFormatException, which fails the bean's initialization.
			_srvInfo.setIiopPort(Integer.parseInt(props.getProperty("port")));
		}

	}
}
