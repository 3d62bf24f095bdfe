package com.soltario.management.jmx.tomcat;

import com.soltario.management.jmx.JmxServerInfo;

/**
 * A Tomcat server, reached through the JVM's JMX agent at the server's port.
 */
public class TomcatJmxServerInfo extends JmxServerInfo {
}
