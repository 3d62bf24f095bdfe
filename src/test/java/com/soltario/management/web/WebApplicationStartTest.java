/*
 * Drives the web application's two listeners by hand against a mock servlet context, giving every
 * call the same ServletContextEvent so that all of them work on one context. The context loader
 * has to start first: the DAO lookup further down reads the web application context out of the
 * servlet context, so it can only succeed once the loader has run. Teardown runs in reverse order,
 * and the loader is destroyed last, after the final check on the DAO.
 */
package com.soltario.management.web;

import static org.junit.Assert.assertEquals;

import com.soltario.management.ServerFixtures;
import com.soltario.management.jmx.ClusterDiscoveryListener;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.JMXServerInfo;

import java.util.List;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WebApplicationStartTest {

	/**
	 * The listeners in web.xml's order: the URL from the init parameters, this server registered
	 * once however often it starts, and unregistered when it stops.
	 */
	@Test
	public void startRegistersAndStopUnregisters() throws Exception {
		// Runs before either listener starts; the name given here is the server name that the
		// listing must show further down.
		ServerFixtures.registerEngine("node1");
		MockServletContext servletContext = new MockServletContext();
		// Spring resolves the placeholder from the management.server.type property and falls back
		// to tomcat when that property is unset, so this run loads management-tomcat.xml, which
		// agrees with the TOMCAT server type asserted below.
		servletContext.addInitParameter("contextConfigLocation",
				"classpath:management-common.xml classpath:management-${management.server.type:tomcat}.xml");
		servletContext.addInitParameter(UrlConfiguration.APPLICATION_NAME_KEY, "Soltario");
		// The context name and the servlet path become the path of the URL asserted below,
		// /management/admin; the application name does not appear in that URL.
		servletContext.addInitParameter(UrlConfiguration.CONTEXT_NAME_KEY, "management");
		servletContext.addInitParameter(UrlConfiguration.SERVLET_PATH_KEY, "admin");
		// One event is shared by all start and stop calls, so every listener sees the same servlet
		// context and its attributes.
		ServletContextEvent event = new ServletContextEvent(servletContext);
		DeploymentDescriptorUrlInitializedContextLoaderListener contextLoader = new DeploymentDescriptorUrlInitializedContextLoaderListener();
		ClusterDiscoveryListener discoveryListener = new ClusterDiscoveryListener();

		contextLoader.contextInitialized(event);
		assertEquals("http://" + JmxServerInfo.getLocalHostName() + ":8080/management/admin", contextLoader.getUrl());

		// Started twice on purpose: the size check below must still find exactly one row.
		discoveryListener.contextInitialized(event);
		discoveryListener.contextInitialized(event);
		// WebApplicationContextUtils returns null when no root context was stored in the servlet
		// context, so this line only works because the loader started above.
		JMXServerInfoDao dao = WebApplicationContextUtils.getWebApplicationContext(servletContext)
				.getBean("jmxServerInfoJDBCDao", JMXServerInfoDao.class);
		List<JMXServerInfo> servers = dao.getServerList();
		assertEquals(1, servers.size());
		assertEquals("node1", servers.get(0).getServerName());
		assertEquals(JmxServerInfo.getLocalHostName(), servers.get(0).getServerHost());
		assertEquals(9011, servers.get(0).getIiopPort());
		assertEquals("TOMCAT", servers.get(0).getServerType().getServerType());

		discoveryListener.contextDestroyed(event);
		assertEquals(0, dao.getServerList().size());
		// Destroyed last because the DAO used in the check above comes from the context this
		// listener holds.
		contextLoader.contextDestroyed(event);
	}
}
