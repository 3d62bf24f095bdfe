/*
 * Adds the local server to the server registry when the web application starts, and removes it
 * when the application stops. Both callbacks take the Spring web application context from the
 * servlet context. They convert the calculator's runtime JmxServerInfo into the matching
 * persistent JMXServerInfo entity and pass it to the jmxServerInfoJDBCDao bean. A server-info type
 * not handled here produces null, and then both callbacks do nothing.
 */
package com.soltario.management.jmx;

import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.JMXServerInfo;
import com.soltario.management.jmx.entity.TomcatJMXServerInfo;
import com.soltario.management.jmx.entity.WeblogicJMXServerInfo;
import com.soltario.management.jmx.entity.WebsphereJMXServerInfo;
import com.soltario.management.jmx.tomcat.TomcatJmxServerInfo;
import com.soltario.management.jmx.weblogic.WeblogicJmxServerInfo;
import com.soltario.management.jmx.websphere.WebsphereJmxServerInfo;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ClusterDiscoveryListener implements ServletContextListener {

	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event) {
		// Returns early when the runtime info is not one of the three handled types, so such
		// servers are never registered or removed.
		JMXServerInfo jpaServerInfo = getJpaServerInfo(event);
		if(jpaServerInfo == null)
			return;
		
		ApplicationContext applicationContext =
		WebApplicationContextUtils.
		getWebApplicationContext(event.getServletContext());
		
		JMXServerInfoDao dao = (JMXServerInfoDao) applicationContext.getBean("jmxServerInfoJDBCDao");
		// The delete runs only for a server the DAO reports as registered.
		if(dao.isServerRegister(jpaServerInfo)){
			dao.deleteServer(jpaServerInfo);
		}
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event) {
		JMXServerInfo jpaServerInfo = getJpaServerInfo(event);
		if(jpaServerInfo == null)
			return;
		
		ApplicationContext applicationContext =
		WebApplicationContextUtils.
		getWebApplicationContext(event.getServletContext());
		
		JMXServerInfoDao dao = (JMXServerInfoDao) applicationContext.getBean("jmxServerInfoJDBCDao");
		// The add is skipped if isServerRegister already recognises this server, so a restart with
		// the same server info does not add it twice.
		if(!dao.isServerRegister(jpaServerInfo))
			dao.addServer(jpaServerInfo);
		
	}

	/**
	 * getWebApplicationContext returns null when no root context exists yet, which would make
	 * getBean fail, so this listener depends on the Spring context being initialised first.
	 */
	private JMXServerInfo getJpaServerInfo(ServletContextEvent event) {
		ApplicationContext applicationContext =
			WebApplicationContextUtils.
			getWebApplicationContext(event.getServletContext());
		
		JMXServerInfoCalculator jmxCalculator = (JMXServerInfoCalculator) applicationContext.getBean("serverCalc");
		JmxServerInfo serverInfo = jmxCalculator.getJMXServerInfo();
		
		JMXServerInfo jpaServerInfo = null;
		
		// Each branch creates the entity type that matches the runtime type and copies the fields
		// only that platform has: the IIOP host, or the cell, node and process.
		if(serverInfo instanceof WeblogicJmxServerInfo ){
			jpaServerInfo = new WeblogicJMXServerInfo();
			((WeblogicJMXServerInfo)jpaServerInfo).setIiopHost(((WeblogicJmxServerInfo)serverInfo).getIiopHost());
			
		}
		else if(serverInfo instanceof WebsphereJmxServerInfo){
			WebsphereJmxServerInfo wasServerInfo = ((WebsphereJmxServerInfo)serverInfo);
			jpaServerInfo = new WebsphereJMXServerInfo();
			((WebsphereJMXServerInfo)jpaServerInfo).setCell(wasServerInfo.getCell());
			((WebsphereJMXServerInfo)jpaServerInfo).setNode(wasServerInfo.getNode());
			((WebsphereJMXServerInfo)jpaServerInfo).setProcess(wasServerInfo.getProcess());
			
		}
		else if(serverInfo instanceof TomcatJmxServerInfo){
			jpaServerInfo = new TomcatJMXServerInfo();
			//TODO there is actually nothing more to set on the jpaServerInfo here.
		}
		else{
			// Any other type, including a null result from the calculator since instanceof is
			// false for null, leaves the server out of the registry.
			return null;
		}
		
		// Fields shared by all types are copied after the branches, so every entity carries a
		// host, a name and an IIOP port.
		jpaServerInfo.setServerHost(serverInfo.getServerHost());
		jpaServerInfo.setServerName(serverInfo.getServerName());
		jpaServerInfo.setIiopPort(serverInfo.getIiopPort());
		
		return jpaServerInfo;
	}

}
