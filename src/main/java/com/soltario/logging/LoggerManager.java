/*
 * Hands out log4j loggers through one shared instance. getLogger delegates to Logger.getLogger
 * with the name alone, and log4j keeps one logger per name. Callers that differ only in log type
 * or component therefore share one logger and its configuration.
 */
package com.soltario.logging;

import org.apache.log4j.Logger;

/**
 * Hands out the application's log4j loggers.
 */
public class LoggerManager {

	private static final LoggerManager instance = new LoggerManager();

	public static LoggerManager getInstance() {
		return instance;
	}

	/**
	 * Only the last argument chooses the logger; the others name the log and component for the
	 * caller's reader.
	 * @param logType the kind of log, e.g. "Debug".
	 * @param component the component that logs, e.g. "Management".
	 * @param subComponent unused here.
	 * @param context unused here.
	 * @param name the name of the logger, usually the class name.
	 * @return the log4j logger of that name.
	 */
	public Logger getLogger(String logType, String component, String subComponent, String context, String name) {
		return Logger.getLogger(name);
	}
}
