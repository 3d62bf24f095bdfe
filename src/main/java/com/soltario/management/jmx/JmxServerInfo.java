/*
 * Holds the name, host and port by which a server is reached, and supplies the local host name
 * that URLs and test rows use. Equality and hashing compare the String.valueOf forms of the name
 * and host, so a null name matches another null name without a NullPointerException.
 */
package com.soltario.management.jmx;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The connection-side view of one server: what cluster discovery needs to reach it over JMX.
 * Two infos are equal when name, host and port are, so an info can key a map and discovery can
 * tell the current server apart from the others.
 */
public class JmxServerInfo {

	private String serverName;
	private String serverHost;
	private int iiopPort;

	/**
	 * @return the host name of this machine.
	 */
	public static String getLocalHostName() {
		// Resolves the local host on each call. A failed lookup becomes an unchecked exception, so
		// callers building URLs or rows need not handle it.
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getIiopPort() {
		return iiopPort;
	}

	public void setIiopPort(int iiopPort) {
		this.iiopPort = iiopPort;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof accepts any subclass, so a WebLogic info and a Tomcat info compare equal when
		// their three common fields match; fields added by subclasses are not compared.
		if (!(obj instanceof JmxServerInfo)) {
			return false;
		}
		JmxServerInfo other = (JmxServerInfo) obj;
		return iiopPort == other.iiopPort && String.valueOf(serverName).equals(String.valueOf(other.serverName))
				&& String.valueOf(serverHost).equals(String.valueOf(other.serverHost));
	}

	@Override
	public int hashCode() {
		// Only the name and port feed the hash, a subset of what equals compares, so equal infos
		// always hash alike. For example, name node1 with port 9011 gives "node1".hashCode() * 31
		// + 9011.
		return String.valueOf(serverName).hashCode() * 31 + iiopPort;
	}

	@Override
	public String toString() {
		return serverName + "@" + serverHost + ":" + iiopPort;
	}
}
