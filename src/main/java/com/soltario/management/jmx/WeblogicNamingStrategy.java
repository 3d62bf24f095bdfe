package com.soltario.management.jmx;

public class WeblogicNamingStrategy implements CustomNamingStrategy {

	/**
	 * Returns the bean name unchanged as the JMX object.
	 */
	@Override
	public Object getJmxObject(String beanName) {
		// WebLogic uses the plain bean name
		return beanName;
	}
}
