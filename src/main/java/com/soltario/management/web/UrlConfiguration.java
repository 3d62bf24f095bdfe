package com.soltario.management.web;

/**
 * These strings must match the init-param names in the deployment descriptor and the Spring bean
 * name. Changing a value here without changing the configuration leaves the parameter null.
 */
public class UrlConfiguration {

	/**
	 * key of initial parameter for {@link DeploymentDescriptorUrlInitializedContextLoaderListener}
	 */
	public final static String SERVLET_PATH_KEY 		= "servletPath";

	/**
	 * Key of initial parameter for {@link DeploymentDescriptorUrlInitializedContextLoaderListener} 
	 */
	public final static String CONTEXT_NAME_KEY 		= "contextName";

	/**
	 * Key of initial parameter for {@link DeploymentDescriptorUrlInitializedContextLoaderListener} 
	 */
	public final static String APPLICATION_NAME_KEY		= "applicationName";
	
	/**
	 * Key of the session cookie name setting
	 */
	public final static String SESSION_COOKIE_NAME_SETTING = "sessionCookieName";
	
	/**
	 * The default session cookie name
	 */
	public final static String DEFAULT_SESSION_COOKIE_NAME = "JSESSIONID";
	
	/**
	 * Name of the UrlCalculator bean used by
	 * {@link DeploymentDescriptorUrlInitializedContextLoaderListener}
	 */
	public final static String URL_CALCULATOR 							= "urlCalculator";
}
