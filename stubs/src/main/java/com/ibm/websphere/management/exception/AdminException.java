/*
 * Stand-in for the WebSphere host (not the real product): thrown by the stand-in admin service when
 * the deployment manager is not configured or cannot be reached.
 */
package com.ibm.websphere.management.exception;

public class AdminException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdminException(String message) {
		super(message);
	}
}
