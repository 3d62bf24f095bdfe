package com.soltario.management.jmx;

/** A JMX Interface for a mbean that uploads preferences.properties 
 * and log properties from the client to server */
public interface FileUploaderMBean {
	/**
	 * The file uploading JMX operation
	 * @param data the byte value of the file to write.
	 * @param distribute a flag indicating if this will be the call to distribute the file to other cluster members.
	 * @param path the absolute server folder to which the file will be uploaded to.
	 * @param name the name of the file.
	 * @throws FileUploadException if upload failed.
	 */
	public void uploadFile(Object data, boolean distribute, String path, String name) throws FileUploadException;
	
	
	/**
	 * The same as uploadFile only the parameter distribute is false by default.
	 * The JMX will invoke uploadFile() and pass false as the distribute value.
	 * @param data the byte value of the file to write.
	 * @param path the absolute server folder to which the file will be uploaded to.
	 * @param name the name of the file.
	 * @throws FileUploadException if upload failed.
	 */
	public void distributeFileToCluster(Object data, String path, String name) throws FileUploadException;

}
