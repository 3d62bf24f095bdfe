/*
 * Uploader for Tomcat servers. It resolves bare file names through the class loader, rewrites
 * log4j DTD references in the written file, and pushes uploads to the other servers over JMX.
 * uploadFile first resolves the target path, then hands the write to the inherited uploadFile,
 * then edits the file. distributeFileToCluster identifies the local server by reading an attribute
 * of the Tomcat engine MBean on the local MBeanServer. It then invokes uploadFile remotely on
 * every other listed server, with distribute set to false and an empty path.
 */
package com.soltario.management.jmx;

import com.soltario.logging.LoggerManager;
import com.soltario.management.jmx.tomcat.TomcatJMXServerCalc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Tomcat implementation of the preferences and log properties file uploader.
 * This impl does a little preparation of the uploaded data for changes 
 * relevant for tomcat server.
 * 
 *
 */
public class TomcatFileUploader extends WeblogicFileUploader {

	/**
	 * Local MBeanServer set through setJMXConnection; distributeFileToCluster reads the engine
	 * attribute from it, so it must be set before distributing.
	 */
	private MBeanServer JMXConnection;
	/**
	 * Supplies the server list and the remote connections; it must be set through
	 * setClusterDiscovery before distributeFileToCluster runs.
	 */
	private AbstractClusterDiscovery clusterDiscovery;
	
	private static Logger logger = LoggerManager.getInstance().getLogger("Debug",
			"Management", null, null, TomcatFileUploader.class.getName());

	
	@Override
	public MBeanServer getJMXConnection() {
		return JMXConnection;
	}
	
	@Override
	public void setJMXConnection(MBeanServer connection) {
		this.JMXConnection = connection;
	}


	@Override
	public void distributeFileToCluster(Object data, String path, String name) {
		logger.debug("TomcatFileUploader.distributeFileToCluster()");
		try {
			
			ArrayList<JmxServerInfo> servers = this.clusterDiscovery.getServerList();
			
			// The local server is found by comparing the attribute named by
			// TomcatJMXServerCalc.JVMROUTE_ATTRIBUTE with each listed server name.
			String currentServerName = (String)JMXConnection.getAttribute(new ObjectName(TomcatJMXServerCalc.JMX_TOMCAT_ENGINE), TomcatJMXServerCalc.JVMROUTE_ATTRIBUTE);
			logger.debug("TomcatFileUploader.distributeFileToCluster() currentServerName="+currentServerName);
			
			for (JmxServerInfo jmxServerInfo : servers) {
				
				String serverName = jmxServerInfo.getServerName();
				logger.debug("iside loop TomcatFileUploader.distributeFileToCluster() serverName="+serverName);
				
				// A null attribute value would throw NullPointerException here, which the catch
				// block rethrows as FileUploadException.
				if(!currentServerName.equals(serverName))
				{
					String jmxName = UPLOADER_NAME;
					logger.debug("TomcatFileUploader: connecting to "+ jmxName);
					
					// distribute false keeps a receiver from distributing again, which would
					// otherwise bounce the upload between servers. The empty path makes a
					// receiving TomcatFileUploader look up the file location from name on its own.
					Object [] params = {data, false, "", name};
					// Boolean.TYPE names the primitive boolean, which matches the uploadFile
					// parameter type; a signature with the Boolean wrapper class would not match
					// the operation.
					String [] signature = {Object.class.getName(), Boolean.TYPE.getName(), String.class.getName(), String.class.getName()};
					
					MBeanServerConnection serverMBeanConnection = clusterDiscovery.getServerMBeanConnection(jmxServerInfo);
					
					// The first server that fails aborts the loop, and servers after it in the
					// list are not reached.
					serverMBeanConnection.invoke(clusterDiscovery.getObjectName(jmxName, jmxServerInfo), "uploadFile", params, signature);
				}
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to upload file!", e);
			throw new FileUploadException(e);
		} 
	}
	
	
	@Override
	public void uploadFile(Object data, boolean distribute, String path, String name)
			throws FileUploadException {
		logger.debug("TomcatFileUploader.uploadFile: distribute=" + distribute + " name=" + name);
		//in case of files located on client machine as a part of Soltario.ear file, 
		//the 'path' variable will be empty and the file is actually a name of existing log properties file
		//located in SoltarioAdmin folder. On the other hand, a user may supply a full path to the log properties
		//when declaring them in MXBean parameters file. 
		File f = new File(name);
		if (!f.exists())
		{
			//if we get to this point, we have no file, located on server, but a name only.
			//Moreover, at this point this file may even not exist, as it is in Soltario.ear and located in SoltarioAdmin folder,
			//and can be accessed only through classloader
			ClassLoader classLoader = this.getClass().getClassLoader();
			// getResource returns null when name is not on the class path; path then stays as
			// passed in.
			URL resource = classLoader.getResource(name);
			if (resource != null)
			{
				try
				{
					// Example: a resource at /srv/app/classes/log.xml gives path /srv/app/classes/
					// with a trailing separator, so path plus name in the inherited write points
					// back at the same file.
					path = resource.toURI().getPath();
				    f = new File(path);
					path = f.getParentFile().getAbsolutePath() + File.separator;
					
				}
				catch(URISyntaxException e)
				{
			        throw new RuntimeException("failed to get " + resource);
				}
			}
		}
		
		super.uploadFile(data, distribute, path, name);
		
		// The DTD rewrite runs only on the non-distributing call, so with distribute true the
		// local copy keeps its original DTD reference.
		if (!distribute) {
	    	try
	    	{
    			path = path.replace('\\', '/');
	    		String dtdPath = "file:///" + path + "log4j.dtd";
	    		logger.debug("TomcatFileUploader.uploadFile: replacing DTD path to " + dtdPath);
	    		File file = new File(path + name);
	    		// The pattern matches any text from file: through log4j.dtd on a line, and the
	    		// greedy .* extends the match to the last log4j.dtd on that line.
	    		replaceInFile(file, "file:.*log4j.dtd", dtdPath);
	    	}
	    	catch(Exception e)
	    	{
	    		// A failed rewrite is only logged, because the file has already been written at
	    		// this point.
	    		logger.debug(e);
	    	}
	    	
		}
	}
	
	//replace the searchText with replaceText in file f.
	private void replaceInFile(File f, String searchText, String replaceText) throws Exception
	{
		// Reads the whole file into memory and applies replaceAll to each line. Lines that are
		// blank after trimming are dropped, and the file is rewritten with \n line endings in the
		// platform default charset.
		String line;
		StringBuffer sb = new StringBuffer();
    	FileInputStream fis = new FileInputStream(f);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        try {
            while(( line = reader.readLine()) != null){
                line = line.replaceAll(searchText,replaceText);
                if (line.trim().length() > 0) {
                	sb.append(line+"\n");
                }
            }
        } finally {
            reader.close();
        }
        BufferedWriter out = new BufferedWriter(new FileWriter(f));
        try {
            out.write(sb.toString());
        } finally {
            out.close();
        }
	}

	/**
	 * Keeps the discovery in this class's own field, which distributeFileToCluster uses.
	 */
	@Override
	public void setClusterDiscovery(
			AbstractClusterDiscovery clusterDiscovery) {
		this.clusterDiscovery = clusterDiscovery;
	}
}
