/*
 * Computes the application URL while the web context starts. Three context init parameters from
 * web.xml go to the Spring bean named urlCalculator, and the result is stored through the
 * inherited setUrl.
 */
package com.soltario.management.web;

import com.soltario.logging.LoggerManager;
import com.soltario.management.UrlCalculator;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * Initializes the url from the deployment descriptor init parameters.
 * This requires a spring bean called 'urlCalculator' (with this exact name).
 * 
 * @see UrlInitializedContextLoaderListener
 */
public class DeploymentDescriptorUrlInitializedContextLoaderListener
	extends UrlInitializedContextLoaderListener {

	private Logger logger = LoggerManager.getInstance().getLogger("Debug", "Management", null, null,getClass().getName());
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void calculateUrl(ServletContextEvent event, ApplicationContext applicationContext) {
	
		try {
			// An init parameter that is absent comes back as null and is passed on to calculateUrl
			// unchanged.
			String applicationName 	= event.getServletContext().getInitParameter(UrlConfiguration.APPLICATION_NAME_KEY);
			String contextName			= event.getServletContext().getInitParameter(UrlConfiguration.CONTEXT_NAME_KEY);
			String servletPath			= event.getServletContext().getInitParameter(UrlConfiguration.SERVLET_PATH_KEY);

			logger.debug(UrlConfiguration.APPLICATION_NAME_KEY + " = " + applicationName);
			logger.debug(UrlConfiguration.CONTEXT_NAME_KEY	+ " = " + contextName);
			
			// The bean must be named exactly "urlCalculator". A missing bean makes getBean throw
			// rather than return null, and that ends up in the catch below.
			UrlCalculator urlCalculator = (UrlCalculator)applicationContext.getBean(UrlConfiguration.URL_CALCULATOR);
			if (urlCalculator != null) {
				logger.debug("Calculate server URL at listener");
				setUrl(urlCalculator.calculateUrl(applicationName, contextName, servletPath));
			}
			else {
				logger.error("failed calculating url since spring bean '" + UrlConfiguration.URL_CALCULATOR + "' is null");
			}
		}
		catch (Exception ex) {
			// Any failure, including a missing bean or a wrong bean type, is only logged. Startup
			// then continues with no URL set.
			logger.error("got excpetion while trying to calculate url from web.xml", ex);
		}
	}
}
