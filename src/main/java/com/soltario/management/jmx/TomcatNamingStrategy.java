/*
 * Identity strategy: NamingFactoryBean's product is the bean name string itself, so the JMX object
 * is the configured name.
 */
package com.soltario.management.jmx;

/**
 * Tomcat implementation of the JMX mbean interface creation strategy.
 * In Tomcat's case this is just the string name of the Bean.
 * 
 *
 */
public class TomcatNamingStrategy implements CustomNamingStrategy {

	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.CustomNamingStrategy#getJmxObject(java.lang.String)
	 */
	@Override
	public Object getJmxObject(String beanName) {
		return beanName;
	}

}
