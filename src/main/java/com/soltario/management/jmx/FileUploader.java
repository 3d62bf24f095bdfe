/*
 * Writes an uploaded byte array to the local disk under path plus name, and when distribute is
 * true passes the same data to distributeFileToCluster, which subclasses implement.
 */
package com.soltario.management.jmx;

import com.soltario.logging.LoggerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class FileUploader implements FileUploaderMBean {
	protected static final Logger logger = LoggerManager.getInstance().getLogger("Debug",
			"Management", null, null, FileUploader.class.getName());

	@Override
	public void uploadFile(Object data, boolean distribute, String path, String name)
			throws FileUploadException {
		logger.debug("FileUploader: distribute=" + distribute + ", path="+path);
		// data must be a byte array; any other type throws ClassCastException before anything is
		// written.
		byte[] byteData = (byte[])data;
		
		File dirs = new File(path);
		// mkdirs also returns false when the directory already exists, so this is only logged and
		// the file write below decides whether the upload fails.
		if (! dirs.mkdirs()) {
			logger.debug("Could not create dir: " + dirs.getAbsolutePath());
		}
		//write to local file-system
		FileOutputStream fout = null;
		
		try {
			
			// path and name are joined directly, so path must end with a separator; an existing
			// file is overwritten.
			fout = new FileOutputStream(path+name);
			fout.write(byteData);
			
		}
		catch(IOException e) {
			throw new FileUploadException(e);
		}
		finally {
			if (fout != null){
				try {
					fout.close();
				} catch (IOException e) {
					throw new FileUploadException(e);
				}
			}
		}
		// Distribution runs only after the local write and close succeeded, because any failure
		// there throws first.
		if (distribute){
			distributeFileToCluster(data, path, name);
		}
	}

	
	@Override
	public abstract void distributeFileToCluster(Object data, String path, String name) throws FileUploadException; 
	

}
