/*
 * Spring factory bean whose product is whatever the configured naming strategy returns for the
 * stored bean name. Both properties must be set in the bean definition before the container asks
 * for the object.
 */
package com.soltario.management.jmx;

import org.springframework.beans.factory.FactoryBean;

/**
 * Based on a custom naming factory bean that constructs the JMX instance 
 * based on the naming strategy. 
 * 
 *
 */
public class NamingFactoryBean implements FactoryBean {
	
	private CustomNamingStrategy namingStrategy;
	private String beanName;

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.AbstractFactoryBean#setBeanName(java.lang.String)
	 */
	public void setBeanName(String beanName) {
		// The class does not implement BeanNameAware, so the name is only set when it is given as
		// a property; otherwise getObject passes null to the strategy.
		this.beanName = beanName;
	}
	
	/**
	 * Set the relevant naming strategy container instance.
	 * @param namingStrategy 
	 */
	public void setNamingStrategy(CustomNamingStrategy namingStrategy) {
		this.namingStrategy = namingStrategy;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		// Asks the strategy again on every call and caches nothing.
		return namingStrategy.getJmxObject(beanName);
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	public Class<String> getObjectType() {
		return String.class;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		// Because the bean is not a singleton, Spring calls getObject on every request instead of
		// caching the product.
		return false;
	}

	
}
