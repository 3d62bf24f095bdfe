/*
 * Describes the local Tomcat instance to the JMX layer. Spring injects the MBean server and the
 * managementProperties path, and afterPropertiesSet then builds a TomcatJmxServerInfo from three
 * values: the configured JMX remote port, the local host name and the engine's jvmRoute.
 * getJMXServerInfo returns that object, which is null before initialization.
 */
package com.soltario.management.jmx.tomcat;

import com.soltario.management.jmx.JMXServerInfoCalculator;
import com.soltario.management.jmx.JmxServerInfo;

import java.io.InputStream;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.ClassPathResource;

public class TomcatJMXServerCalc implements JMXServerInfoCalculator, InitializingBean {

    private String managementProperties;
    public static final String JMX_TOMCAT_ENGINE = "Catalina:type=Engine";
    public static final String JVMROUTE_ATTRIBUTE = "jvmRoute";
    /**
     * Must be injected before afterPropertiesSet, which reads the engine MBean from it.
     */
    protected MBeanServer mbeanServer;
    protected JmxServerInfo jmxServerInfo;

    public MBeanServer getMbeanServer() {
        return mbeanServer;
    }

    public void setMbeanServer(MBeanServer mbeanServer) {
        this.mbeanServer = mbeanServer;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        jmxServerInfo = new TomcatJmxServerInfo();

        Properties managementProps = new Properties();
        ClassPathResource r = new ClassPathResource(managementProperties);
        // A missing resource throws here and aborts bean initialization; once opened, the stream
        // is closed even if load fails.
        InputStream in = r.getInputStream();
        try {
            managementProps.load(in);
        } finally {
            in.close();
        }

        String portProperty = managementProps.getProperty("com.sun.management.jmxremote.port");
        try {
            // A missing port property makes parseInt(null) throw, so the message reads "Got null".
            jmxServerInfo.setIiopPort(Integer.parseInt(portProperty));
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Couldn't read JMX remote port. Got " + portProperty, nfe);
        }

        jmxServerInfo.setServerHost(JmxServerInfo.getLocalHostName());

        // The server name is the engine's jvmRoute attribute, and a missing route leaves the name
        // null.
        String jvmRoute = (String) mbeanServer.getAttribute(new ObjectName(JMX_TOMCAT_ENGINE), JVMROUTE_ATTRIBUTE);
        jmxServerInfo.setServerName(jvmRoute);
    }

    @Override
    public JmxServerInfo getJMXServerInfo() {
        return jmxServerInfo;
    }

    public void setManagementProperties(String managementProperties) {
        this.managementProperties = managementProperties;
    }
}
