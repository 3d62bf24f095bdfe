/*
 * Lists the stored WebSphere servers, opens JMX connections to them through each server's IIOP
 * naming service, and scopes MBean names to a single cell, node and process. getServerList turns
 * persisted entries into WebsphereJmxServerInfo objects. Those objects are what the other methods
 * take as serverInfo. getServerMBeanConnection passes the request to the inherited
 * getOrCreateServerMBeanConnection. createNewJMXConnector is the override that builds a fresh
 * connector.
 */
package com.soltario.management.jmx.websphere;

import com.soltario.management.jmx.AbstractClusterDiscovery;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.entity.JMXServerInfo;
import com.soltario.management.jmx.entity.WebsphereJMXServerInfo;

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

public class WebsphereClusterDiscoveryBean extends AbstractClusterDiscovery{


	@Override
	public MBeanServerConnection getServerMBeanConnection(JmxServerInfo serverInfo) throws IOException,	JMException {
		return getOrCreateServerMBeanConnection(serverInfo);
	}

	@Override
	protected JMXConnector createNewJMXConnector(JmxServerInfo serverInfo) throws IOException, JMException {
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/JMXConnector");
		Hashtable<String, String> params = new Hashtable<String, String>();
		// For host "app1" and IIOP port 2809 this gives
		// "corbaloc:iiop:app1:2809/WsnAdminNameService". The RMI connector looks up the JNDI name
		// "JMXConnector" from the service URL against this naming service.
		String providerUrl = "corbaloc:iiop:" + serverInfo.getServerHost() + ":" + serverInfo.getIiopPort() + "/WsnAdminNameService";
		params.put(Context.PROVIDER_URL, providerUrl);
		logger.debug("Creating JMXConnector to: " + providerUrl);
		return JMXConnectorFactory.connect(url, params);
	}

	@Override
	public ArrayList<JmxServerInfo> getServerList() {
		List<JMXServerInfo> serverList = getServerInfoDao().getServerList();
		// copy each WebsphereJMXServerInfo JPA entity into a plain WebsphereJmxServerInfo
		ArrayList<JmxServerInfo> answer = new ArrayList<JmxServerInfo>();
		for (JMXServerInfo jmxServerInfo : serverList) {
			WebsphereJmxServerInfo newServerInfo = new WebsphereJmxServerInfo();
			// Every entry the DAO returns must be a WebsphereJMXServerInfo, or this cast throws
			// ClassCastException.
			WebsphereJMXServerInfo jpaServerInfo = (WebsphereJMXServerInfo) jmxServerInfo;
			newServerInfo.setIiopPort(jpaServerInfo.getIiopPort());
			newServerInfo.setServerHost(jpaServerInfo.getServerHost());
			newServerInfo.setServerName(jpaServerInfo.getServerName());
			newServerInfo.setCell(jpaServerInfo.getCell());
			newServerInfo.setNode(jpaServerInfo.getNode());
			newServerInfo.setProcess(jpaServerInfo.getProcess());
			answer.add(newServerInfo);
		}
		return answer;
	}

	@Override
	public ObjectName getObjectName(String jmxName, JmxServerInfo serverInfo) {
		// This cast requires serverInfo to be a WebsphereJmxServerInfo, such as the objects built
		// by getServerList.
		WebsphereJmxServerInfo wssi = (WebsphereJmxServerInfo)serverInfo;
		try {
			// jmxName "WebSphere:type=Server" with cell c1, node n1 and process server1 becomes
			// "WebSphere:type=Server,cell=c1,node=n1,process=server1". A malformed name is
			// rethrown unchecked.
			return new ObjectName(jmxName + ",cell=" + wssi.getCell() + ",node=" + wssi.getNode() + ",process=" + wssi.getProcess());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
