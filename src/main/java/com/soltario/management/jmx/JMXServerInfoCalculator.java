/*
 * Source of the local server's JmxServerInfo, used to tell this server apart from the others.
 */
package com.soltario.management.jmx;

public interface JMXServerInfoCalculator {
	
	/**
	 * All the data about the hosting server.
	 * @return All the data about the hosting server.
	 */
	public JmxServerInfo getJMXServerInfo();
	
}
