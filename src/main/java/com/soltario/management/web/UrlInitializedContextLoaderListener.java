/*
 * Extends Spring's context loader so that, once the root web context has started, a subclass
 * computes this server's URL from it. The subclass stores the URL through setUrl, which also logs
 * it. The order matters: calculateUrl runs only after super.contextInitialized has returned, so
 * the context it is given already exists.
 */
package com.soltario.management.web;

import com.soltario.logging.LoggerManager;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the Spring context, then lets the subclass calculate this server's URL.
 */
public abstract class UrlInitializedContextLoaderListener extends ContextLoaderListener {

	/**
	 * The logger is chosen by this class's name alone; the log type and component strings do not
	 * change which logger is used.
	 */
	private Logger urlLogger = LoggerManager.getInstance().getLogger("Debug", "Management", null, null,
			UrlInitializedContextLoaderListener.class.getName());

	/**
	 * Stays null until a subclass calls setUrl.
	 */
	private String url;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		// getWebApplicationContext finds the root context that the super call has just stored in
		// the servlet context; called before that, it would return null.
		calculateUrl(event, WebApplicationContextUtils.getWebApplicationContext(event.getServletContext()));
	}

	/**
	 * Calculates the URL once the Spring context has started, and hands it to {@link #setUrl(String)}.
	 * @param event the servlet context event of the start.
	 * @param applicationContext the started Spring context.
	 */
	protected abstract void calculateUrl(ServletContextEvent event, ApplicationContext applicationContext);

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		urlLogger.info("Server URL: " + url);
	}
}
