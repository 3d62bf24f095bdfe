/*
 * Finds and connects to registered Tomcat servers over JMX/RMI. getServerList turns the entities
 * held by the DAO into TomcatJmxServerInfo objects, and connections go through the inherited
 * getOrCreateServerMBeanConnection. createNewJMXConnector overrides the base hook that opens a
 * connector. It reads credentials anew each time from a password file, whose path comes from the
 * classpath properties resource set through setManagementProperties. That property therefore has
 * to be set before any connection is made.
 */
package com.soltario.management.jmx.tomcat;

import com.soltario.jad.utils.Encrypter;
import com.soltario.management.jmx.AbstractClusterDiscovery;
import com.soltario.management.jmx.JmxServerInfo;
import com.soltario.management.jmx.entity.JMXServerInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.springframework.core.io.ClassPathResource;

public class TomcatClusterDiscovery extends AbstractClusterDiscovery {

	/**
	 * Classpath path of a properties file whose com.sun.management.jmxremote.password.file entry
	 * names the credentials file.
	 */
	private String managementProperties;
	

	@Override
	public ObjectName getObjectName(String jmxName, JmxServerInfo serverInfo) {
		try {
			// The JMX name is used as given and serverInfo plays no part; a malformed name
			// surfaces as an unchecked RuntimeException.
			return new ObjectName(jmxName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
    
    
	@Override
	public ArrayList<JmxServerInfo> getServerList() {
		
		// Only port, host and name are copied into fresh objects, so the result is detached from
		// the DAO's entities; an empty DAO list gives an empty result.
		List<JMXServerInfo> serverList = getServerInfoDao().getServerList();
		ArrayList<JmxServerInfo> answer = new ArrayList<JmxServerInfo>();
	    
	    for (JMXServerInfo jmxServerInfo : serverList) {
	    	TomcatJmxServerInfo newServerInfo = new TomcatJmxServerInfo();
	    	newServerInfo.setIiopPort(jmxServerInfo.getIiopPort());
	    	newServerInfo.setServerHost(jmxServerInfo.getServerHost());
	    	newServerInfo.setServerName(jmxServerInfo.getServerName());
	    	
	    	answer.add(newServerInfo);
		}
		
		return answer;
	}

	
	@Override
	public MBeanServerConnection getServerMBeanConnection(JmxServerInfo serverInfo) throws IOException, JMException {
		return getOrCreateServerMBeanConnection(serverInfo);
	}

	
	@Override
	protected Hashtable<String, String> getJMXSecurityProperties() {
		logger.info("### inside tomcat getJMXSecurityProperties");
	
		InputStream in = null;
		Hashtable<String, String> h = new Hashtable<String, String>();
		 
		try {
			logger.info("### managementProperties: "+managementProperties);
			Properties managementProps = new Properties();
			ClassPathResource r = new ClassPathResource(managementProperties);
			in = r.getInputStream();
			managementProps.load(in);
			in.close();
			
			String passwordFile = managementProps.getProperty("com.sun.management.jmxremote.password.file");
			logger.info("### jmx passwordFile: "+passwordFile);

			Properties props = new Properties();
			in = new FileInputStream(passwordFile);
			props.load(in);
			String username = props.getProperty("username");
			String password = props.getProperty("password");
			String isEncrypted = props.getProperty("encrypted");
			// Decrypts only when the encrypted flag reads true, ignoring case and surrounding
			// whitespace, so " TRUE " counts.
			if (isEncrypted != null && isEncrypted.trim().equalsIgnoreCase("true")) {
				password = Encrypter.getInstance().decrypt(password);
			}
			h.put(JMX_USERNAME, username);
			h.put(JMX_PASSWORD, password);
			
		} catch (IOException e) {
			// The IOException is logged, not thrown; the puts above were not reached, so the
			// returned table holds no credentials.
			logger.error(e);
		} finally {
			// in points to whichever stream was opened last, so this closes the password file, or
			// the properties stream if loading it failed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
		return h;		
		
	}

	public void setManagementProperties(String managementProperties) {
		this.managementProperties = managementProperties;
	}

	@Override
	protected JMXConnector createNewJMXConnector(JmxServerInfo serverInfo) throws IOException, JMException {
		String url = "service:jmx:rmi://" + 
				serverInfo.getServerHost() + "/jndi/rmi://" + 
				serverInfo.getServerHost() + ":" + 
				serverInfo.getIiopPort() + "/jmxrmi";
		JMXServiceURL serviceURL = new JMXServiceURL(url);
		Hashtable<String, String> props = getJMXSecurityProperties();
		Hashtable<String, String[]> h = new Hashtable<String, String[]>();
		// The standard RMI connector expects credentials as a two-element String array of username
		// and password under JMXConnector.CREDENTIALS.
		h.put(JMXConnector.CREDENTIALS, new String[] {props.get(JMX_USERNAME), props.get(JMX_PASSWORD)});
		return JMXConnectorFactory.connect(serviceURL, h);
	}


}
