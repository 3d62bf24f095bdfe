/*
 * Finds and connects to registered WebLogic servers over JMX via IIOP. getServerList copies each
 * DAO entity, including its IIOP host, into a WeblogicJmxServerInfo. Connections go through the
 * inherited getOrCreateServerMBeanConnection. createNewJMXConnector builds the IIOP service URL to
 * the runtime MBean server and passes the credentials from getJMXSecurityProperties in the JNDI
 * form that WebLogic's connector uses.
 */
package com.soltario.management.jmx.weblogic;

import com.soltario.management.jmx.AbstractClusterDiscovery;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.entity.JMXServerInfo;
import com.soltario.management.jmx.entity.WeblogicJMXServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WeblogicClusterDiscoveryBean extends AbstractClusterDiscovery {

	@Override
	public MBeanServerConnection getServerMBeanConnection(JmxServerInfo serverInfo) throws IOException, JMException {
		return getOrCreateServerMBeanConnection(serverInfo);
	}
	
	@Override
	public ArrayList<JmxServerInfo> getServerList() {
		
		List<JMXServerInfo> serverList = getServerInfoDao().getServerList();
		ArrayList<JmxServerInfo> answer = new ArrayList<JmxServerInfo>();
	    
	    for (JMXServerInfo jmxServerInfo : serverList) {
	    	WeblogicJmxServerInfo newServerInfo = new WeblogicJmxServerInfo();
	    	newServerInfo.setIiopPort(jmxServerInfo.getIiopPort());
	    	newServerInfo.setServerHost(jmxServerInfo.getServerHost());
	    	newServerInfo.setServerName(jmxServerInfo.getServerName());
	    	// Every DAO entry must be a WeblogicJMXServerInfo, or this cast throws
	    	// ClassCastException.
	    	newServerInfo.setIiopHost(((WeblogicJMXServerInfo)jmxServerInfo).getIiopHost());
	    	
	    	answer.add(newServerInfo);
		}
		
		return answer;
	}

	@Override
	public ObjectName getObjectName(String jmxName, JmxServerInfo serverInfo) {
		try {
			// The JMX name is used as given and serverInfo is ignored; a malformed name surfaces
			// as a RuntimeException.
			return new ObjectName(jmxName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected JMXConnector createNewJMXConnector(JmxServerInfo serverInfo) throws IOException, JMException {

		// serverInfo must be a WeblogicJmxServerInfo; when its IIOP host is null or empty, the
		// server host is used instead.
		String serverHost = ((WeblogicJmxServerInfo) serverInfo).getIiopHost();
		if (serverHost == null || serverHost.equals("")) {
			serverHost = serverInfo.getServerHost();
		}
		int serverListenPort = serverInfo.getIiopPort();

		logger.debug("WeblogicFileUploader: connecting to adminclient " + serverHost + ":" + serverListenPort);

		String protocol = "iiop";
		String mserver = "/jndi/weblogic.management.mbeanservers.runtime";

		JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverHost, serverListenPort, mserver);

        Hashtable<String, String> h = getJMXSecurityProperties();

        
        // Both values are read out before clear, because the same table is then refilled with only
        // the keys the connector needs.
        String username = h.get(JMX_USERNAME);
        String password = h.get(JMX_PASSWORD);
        
        h.clear();
        
		// The credentials go as JNDI principal and credentials, not as JMXConnector.CREDENTIALS.
		h.put(Context.SECURITY_PRINCIPAL, username);
		h.put(Context.SECURITY_CREDENTIALS, password);
		// Points JMXConnectorFactory at the weblogic.management.remote package to find the iiop
		// protocol provider.
		h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
		logger.debug("Connect to: " + serviceURL);
		return JMXConnectorFactory.connect(serviceURL, h);
	}

}
