/*
 * Maps a bean name to the object that NamingFactoryBean exposes for that bean.
 */
package com.soltario.management.jmx;

public interface CustomNamingStrategy {

	/**
	 * The name of the implemented interface JMX.
	 * @param beanName
	 * @return the custom JMX interface relevant for the JMX builder.
	 */
	public Object getJmxObject(String beanName);
	
}
