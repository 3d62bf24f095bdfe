/*
 * Adds the IIOP host to the common server info. The host is not part of equals or hashCode, so two
 * infos that differ only in it compare equal.
 */
package com.soltario.management.jmx.weblogic;

import com.soltario.management.jmx.JmxServerInfo;

/**
 * A WebLogic server; its listen address, when set, is the host that connections go to.
 */
public class WeblogicJmxServerInfo extends JmxServerInfo {

	private String iiopHost;

	public String getIiopHost() {
		return iiopHost;
	}

	public void setIiopHost(String iiopHost) {
		this.iiopHost = iiopHost;
	}
}
