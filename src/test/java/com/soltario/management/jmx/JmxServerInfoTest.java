/*
 * Checks that two server entries with the same name, host and port are equal and hash alike, and
 * that a different port makes them unequal.
 */
package com.soltario.management.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.soltario.management.jmx.tomcat.TomcatJmxServerInfo;

import org.junit.Test;

public class JmxServerInfoTest {

	/**
	 * Builds a Tomcat entry on the fixed host "host1", so only the name and the port vary between
	 * calls.
	 */
	static JmxServerInfo info(String name, int port) {
		JmxServerInfo info = new TomcatJmxServerInfo();
		info.setServerName(name);
		info.setServerHost("host1");
		info.setIiopPort(port);
		return info;
	}

	@Test
	public void equalOnNameHostAndPort() {
		assertEquals(info("node1", 9011), info("node1", 9011));
		assertEquals(info("node1", 9011).hashCode(), info("node1", 9011).hashCode());
		assertFalse(info("node1", 9011).equals(info("node1", 9012)));
	}
}
