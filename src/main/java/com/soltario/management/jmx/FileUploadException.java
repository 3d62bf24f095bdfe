/*
 * An unchecked exception whose only constructor wraps the underlying cause, so callers need not
 * declare it.
 */
package com.soltario.management.jmx;

/**
 * Thrown when a file could not be written or sent to the other cluster members.
 */
public class FileUploadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FileUploadException(Throwable cause) {
		super(cause);
	}
}
