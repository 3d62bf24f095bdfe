/*
 * Contract for finding the application's servers and reaching MBeans on them through JMX proxies.
 * Callers get server names, the local server's info and the local MBeanServer, and can look up
 * named MBeans on other servers, either one server at a time or across all of them. getObjectName
 * turns a component name and a server into the ObjectName used for those lookups, so each
 * implementation decides how names differ between platforms.
 */
package com.soltario.management.jmx;

import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This interface defines the methods that a jmx connector 
 * must implement.
 * The real implementation would find more than one server
 * if there is more than one server in the physical machine.
 * There should be different implementations for <b>tomcat</b> and <b>weblogic</b>.
 * 
 */
public interface ClusterDiscovery {

	/**
	 * This method returns a list of all the names of known Soltario Servers.
	 * @return list of all the names of known Soltario Servers.
	 * @throws Exception in any of serious failure of the JMX utils.
	 */
	public abstract List<String> getServerNames() throws Exception;

	/**
	 * This method performs a search to all the discovered Soltario Server for the 
	 * given JMX name. the method will not search in the current server.
	 * o search for "bean:name=ActiveUsersManagerBean"
	 * @param jmxName is the name of the mbean to search.
	 * @param expectedClass
	 * @return The results are returned as a map of JmxServerInfo to Object,
	 *  in order to know if there is more than one mbean that is possible mainly
	 * in Soltario cluster scenario (more that one cluster member on the same machine)
	 */
	public abstract Map<JmxServerInfo, Object> findObjects(String jmxName,
			Class<?> expectedClass);

	/**
	 * This method performs a search to <b>all</b> <b>UserBean</b> mbeans in <b>a</b> specific server.
	 * the method does search in the current server.
	 * @param jmxName is the name of the mbean to search.
	 * @param expectedClass
	 * @param serverInfo
	 * @return The results are returned as a list of proxies, one per found mbean.
	 */
	public abstract List<Object> findObjects(String jmxName,
			Class<?> expectedClass, JmxServerInfo serverInfo);

	/**
	 * This method performs a search to the specific server  for the 
	 * specific jmxName. the method does not search in the current server.
	 * o search for "bean:name=ActiveUsersManagerBean"
	 * @param serverInfo
	 * @param jmxName is the name of the mbean to search.
	 * @param expectedClass
	 * @return The result is returned as SINGLE! Object, or null for the current server.
	 */
	public abstract Object findObject(JmxServerInfo serverInfo, String jmxName,
			Class<?> expectedClass);

	/**
	 * Returns the relevant data about the current machine.
	 * @return The relevant info about the current machine.
	 */
	public abstract JmxServerInfo getServerInfo();
	
	
	/**
	 * Reports whether every other known server can be connected to. In AbstractClusterDiscovery
	 * the argument only shapes the object name that is logged, and the result depends on whether a
	 * connection can be made.
	 */
	public abstract boolean isSessionManagersAccessible(String jmxDomainName);
	
	/**
	 * Returns a proper ObjectName instance representing the component based on its type.
	 * @param componentName the name of the component to be returned.
	 * @param serverInfo the server info of the Soltario server which the component resides on.
	 * @return the proper ObjectName instance representing the component based on its type.
	 */
	public abstract ObjectName getObjectName(String componentName, JmxServerInfo serverInfo);
	
	/**
	 * Provides easy access to the JMXConnection instance.
	 * @return the JMXConnection instance.
	 */
	public abstract MBeanServer getJMXConnection();

}
