package com.soltario.management;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * What the tests need of a node: the Engine MBean that Tomcat would register, and the Spring
 * context of a server type, built from the shipped XML.
 */
public class ServerFixtures {

	/**
	 * Tomcat's Engine, with its attribute named as Tomcat names it.
	 */
	public interface Engine {
		String getjvmRoute();
	}

	public static void registerEngine(final String jvmRoute) throws JMException {
		Engine engine = () -> jvmRoute;
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(engine, Engine.class),
				new ObjectName("Catalina:type=Engine"));
	}

	public static ClassPathXmlApplicationContext context(String serverType) {
		return new ClassPathXmlApplicationContext("management-common.xml", "management-" + serverType + ".xml");
	}
}
