package com.soltario.management.jmx.dao.interfaces;

import com.soltario.management.jmx.entity.JMXServerInfo;

import java.util.List;

/**
 * Stores the servers that cluster discovery connects to. Discovery rebuilds its list from
 * getServerList on each call, and the WebLogic discovery casts every entry to
 * WeblogicJMXServerInfo.
 */
public interface JMXServerInfoDao {

	/** 
	 * Retrieves the server list which contains the JMX information for all servers from which JMX information
	 * will be retrieved.
	 * 
	 * @return a list containing JMX information for all servers
	 */
	public List<JMXServerInfo> getServerList();
	
	/**
	 * Registers a server so that the management module knows to connect
	 * to this server to receive its JMX information.
	 * @param serverInfo This serverInfo will be add to the registered servers list
	 */
	public void addServer(JMXServerInfo serverInfo);

	/**
	 * Updates the registered server.
	 * @param serverInfo First this server will be found and then updated according to the new one.
	 */
	public void updateServer(JMXServerInfo serverInfo);
	
	/**
	 * Removes the server from the list of registered servers.
	 * @param serverInfo This server will be removed from the registered servers list
	 */
	public void deleteServer(JMXServerInfo serverInfo);
	
	/**
	 * Check if a server is appearing in the registered server list 
	 */
	public boolean isServerRegister(JMXServerInfo serverInfo);
}
