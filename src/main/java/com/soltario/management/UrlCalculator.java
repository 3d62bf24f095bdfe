/*
 * Builds this server's application URL from the configured port, the local host name and the given
 * context and servlet path. setPort has to be called first, or the port in the URL stays 0.
 */
package com.soltario.management;

import com.soltario.management.jmx.JmxServerInfo;

/**
 * Calculates the URL under which this server offers the application.
 */
public class UrlCalculator {

	private int port;

	/**
	 * @param port this server's HTTP port.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @param applicationName the application's name; not part of the URL.
	 * @param contextName the web application's context name.
	 * @param servletPath the servlet path within the context.
	 * @return http://host:port/contextName/servletPath, host being this machine's name.
	 */
	public String calculateUrl(String applicationName, String contextName, String servletPath) {
		return "http://" + JmxServerInfo.getLocalHostName() + ":" + port + "/" + contextName + "/" + servletPath;
	}
}
