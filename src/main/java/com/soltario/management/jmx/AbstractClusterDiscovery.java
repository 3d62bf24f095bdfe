/*
 * Finds the other servers listed for this installation and reaches their MBeans over remote JMX
 * connections. Subclasses supply the server list, the connector factory and the object-name
 * scheme. findObjects, findObject and isSessionManagersAccessible walk that list, skip the entry
 * equal to the local server info from serverCalc, and turn each remote connection into a typed
 * MBean proxy. getOrCreateServerMBeanConnection caches one connector per server in jmxConnectors,
 * serialises access per server through lockObjects, and replaces a cached connector whose check
 * call fails. The data source, cipher and calculator setters must be called before the methods
 * that use them.
 */
package com.soltario.management.jmx;

import com.soltario.crypto.CryptoCiphering;
import com.soltario.jad.config.data.Setting;
import com.soltario.logging.LoggerManager;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class AbstractClusterDiscovery implements
		ApplicationContextAware, ClusterDiscovery {
	
	/**
	 * Keys under which getJMXSecurityProperties stores the admin user name and the decrypted
	 * password in the returned table.
	 */
	protected static final String JMX_PASSWORD = "password";
	protected static final String JMX_USERNAME = "username";
	
	
	/**
	 * Component name passed to getObjectName to build the MBean that
	 * getOrCreateServerMBeanConnection probes with isRegistered, to check that a connection still
	 * answers.
	 */
	private static final String SESSION_MANAGER_MBEAN_OBJECT_PREFIX = "SoltarioDomain:componentName=SessionManager";
	
	protected static final Logger logger = LoggerManager.getInstance().getLogger("Debug",
			"Management", null, null, AbstractClusterDiscovery.class.getName());
	
	/**
	 * Returned as is by getJMXConnection; it stays null until setJMXConnection is called.
	 */
	protected MBeanServer mbeanServer;

	protected ApplicationContext applicationContext;
	
	protected JMXServerInfoDao serverInfoDao;
	protected JMXServerInfoCalculator serverCalc;

	/**
	 * Built in setDataSource and null until then, so getSecuritySettings fails if it runs before
	 * the data source is set.
	 */
	private SimpleJdbcTemplate simpleJdbcTemplate;

	/**
	 * Decrypts the stored admin password in getJMXSecurityProperties; it must be set before that
	 * method runs.
	 */
	private CryptoCiphering ciphering;
	
	/**
	 * One monitor object per server, created lazily by getLockObjectForServerInfo; lookups depend
	 * on JmxServerInfo equals and hashCode.
	 */
	protected Map<JmxServerInfo, Object> lockObjects = new ConcurrentHashMap<JmxServerInfo, Object>();
	/**
	 * Holds connectors that passed the isRegistered probe or were recreated after a failed one,
	 * keyed by server; this class only puts and replaces entries.
	 */
	protected Map<JmxServerInfo, JMXConnector> jmxConnectors = new ConcurrentHashMap<JmxServerInfo, JMXConnector>();
	
	/**
	 * This method returns a list of all known Soltario Servers.
	 * If the servers are on the same data source or on the same vm
	 * is depends on the JMXServerInfoDao.
	 * @return list of all the known Soltario Servers.
	 */
	public abstract ArrayList<JmxServerInfo> getServerList();

	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#getJMXConnection()
	 */
	public MBeanServer getJMXConnection() {
		return mbeanServer;
	}
	
	public void setJMXConnection(MBeanServer connection) {
		this.mbeanServer = connection;
	}
	
	
	
	
	
	/**
	 * This method should be overridden by the concrete implementation in order to
	 * enable cross vm server-to-server communication. 
	 * @param serverInfo The server info representing the server to be contacted.
	 * @return The connection for the specified remote server.
	 * @throws IOException may be thrown during cross server connection establishment.
	 * @throws JMException may be thrown in case of any JMX errors.
	 * @see #getOrCreateServerMBeanConnection(JmxServerInfo)
	 */
	public abstract MBeanServerConnection getServerMBeanConnection(
			JmxServerInfo serverInfo) throws IOException, JMException;

	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#getServerNames()
	 */
	public List<String> getServerNames() throws Exception {
		// Keeps the order of getServerList and does not filter out the local server; an empty
		// server list gives an empty result.
		List<String> names = new ArrayList<String>();
		List<JmxServerInfo> servers = getServerList();
		for (JmxServerInfo serverInfo : servers) {
			names.add(serverInfo.getServerName());
		}
		return names;
		
	
		
	}


	
	/**
	 * This method uses the server info calculator to obtain the relevant data about the current machine.
	 * @return The relevant info about the current machine.
	 * @see JMXServerInfoCalculator
	 */
	public JmxServerInfo getServerInfo(){
		// The result is compared with equals against the server list entries, which is how the
		// local server is told apart from the others.
		return serverCalc.getJMXServerInfo();
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	
	/**
	 * Must return a connector that is already connected; it is called both when a server is first
	 * used and after a cached connector fails its probe.
	 */
	protected abstract JMXConnector createNewJMXConnector(JmxServerInfo serverInfo) throws IOException,
	JMException;
	
	protected MBeanServerConnection getOrCreateServerMBeanConnection(JmxServerInfo serverInfo) throws IOException,
			JMException {
		// Because of the per-server lock, threads asking for the same server share one connector,
		// while calls for different servers do not block each other.
		Object lock = getLockObjectForServerInfo(serverInfo);
		
		logger.debug(getClass().getName() + ". Using lock " + lock + " for serveInfo: " + serverInfo); 
		
		MBeanServerConnection serverConnection = null;
		
		// The name is built before locking, because it only serves as the probe target.
		ObjectName objectName = getObjectName(SESSION_MANAGER_MBEAN_OBJECT_PREFIX, serverInfo);
		
		synchronized (lock) {
			JMXConnector jmxc = jmxConnectors.get(serverInfo);
			
			logger.debug("Got JMXConnector: " + jmxc);
			
			// A missing connector is created here but goes into the map only after the probe below
			// succeeds, or after a replacement is created in the catch block.
			if (jmxc == null){
				jmxc = createNewJMXConnector(serverInfo);
			}
			try {
				// getMBeanServerConnection and the isRegistered call act as a probe: the
				// isRegistered result is ignored, and any exception, such as one from a dropped
				// cached connector, sends control to the catch block.
				serverConnection = jmxc.getMBeanServerConnection();
				
				//verify connection
				serverConnection.isRegistered(objectName);
				
				logger.debug(getClass().getName() + ". MbeanServerConnection is verified " + serverConnection); 
				// Add the new connector to the connectors collection
				jmxConnectors.put(serverInfo, jmxc);
			}
			catch (Exception e) {
				//if using existing connection failed try to create new one
				logger.debug(getClass().getName() + " . First verification attempt failed. Let's try to create a new connection.", e); 
				try {
					// The failed connector is closed before it is replaced, so its resources are
					// released even though it is no longer used.
					jmxc.close();
				} catch (IOException closeException) {
					// the failed connector is given up all the same
				}
				// The second connector is not probed; if creating it throws, the exception reaches
				// the caller, the map keeps its earlier entry, and the next call repeats the probe
				// and retry.
				jmxc = createNewJMXConnector(serverInfo);
				serverConnection = jmxc.getMBeanServerConnection();
				
				logger.debug(getClass().getName() + ". Second attemp succeded for connection " + serverConnection); 
				// Add the new connector to the connectors collection
				jmxConnectors.put(serverInfo, jmxc);
			}
		}
		
		
		
		return serverConnection;
	}

	
	
	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#findObjects(java.lang.String, java.lang.Class)
	 */
	public Map<JmxServerInfo, Object> findObjects(String jmxName, Class<?> expectedClass) {
		// Proxies the named MBean on every listed server except the local one; a server that fails
		// to connect is logged and left out. Example: list {A, B, C}, local B, C refusing the
		// connection gives a map holding only A.
		Map<JmxServerInfo, Object> resultList = new HashMap<JmxServerInfo, Object>();
		MBeanServerConnection conn = null;
		try {
			List<JmxServerInfo> list = getServerList();
			JmxServerInfo serverInfo = getServerInfo();
			for (JmxServerInfo otherServerInfo : list) {
				// Skips the local server, so the map never holds a proxy for it.
				if (!otherServerInfo.equals(serverInfo)) {
					logger.debug("ClusterDiscoveryBean: found server: "
							+ otherServerInfo);
					
					ObjectName targetObjectName = getObjectName(jmxName, otherServerInfo);
					logger.debug("ClusterDiscoveryBean: targetObjectName = " + targetObjectName);
					
					try {
						conn = getServerMBeanConnection(otherServerInfo);
					}catch(Exception e) {
						logger.error("Connection failue:", e);
						conn = null;
					}
					
					if (conn != null) {
						// Building the proxy makes no remote call, so an MBean that is not
						// registered only shows up when a proxy method is invoked.
						Object proxy = MBeanServerInvocationHandler
								.newProxyInstance(conn, targetObjectName,
										expectedClass, false);

						resultList.put(otherServerInfo, proxy);
					}
				}
			}
		} catch (Exception e) {
			// Only failures outside the per-server connection step, such as in getServerList or
			// getObjectName, end up here and abort the whole search.
			throw new RuntimeException(e);
		}
		return resultList;
	}
	
	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#findObjects(java.lang.String, java.lang.Class, com.soltario.management.jmx.JmxServerInfo)
	 */
	public List<Object> findObjects(String jmxName, Class<?> expectedClass, JmxServerInfo serverInfo) {
		// Unlike the map variant, this one searches the given server even if it is the local one,
		// and chooses MBeans only by their Type key property.
		List<Object> resultList = new ArrayList<Object>();
		try {
			MBeanServerConnection serverConnection = getServerMBeanConnection(serverInfo);
			logger.debug("ClusterDiscoveryBean: got connection! " + serverConnection);
			// Null pattern and null query return every MBean name registered on that server.
			Set<ObjectName> names = serverConnection.queryNames(null, null);
			logger.debug("ClusterDiscoveryBean: found " + names.size() + " ObjectNames");
			for (ObjectName name : names) {
				// getKeyProperty returns null when the name has no Type key, so such names are
				// skipped; the match on both key and value is case-sensitive.
				String propertyType = name.getKeyProperty("Type");
				if (propertyType != null){
					if (propertyType.equals("UserBean")){
						logger.debug("ClusterDiscoveryBean: targetObjectName = " + name);
						
						Object proxy = MBeanServerInvocationHandler
						.newProxyInstance(serverConnection, name,
								expectedClass, false);
						resultList.add(proxy);	
					}
				}
			}
			
			
					
			
		} catch (Exception e) {
			// Here a connection failure is also wrapped and thrown, whereas the map variant only
			// logs it and leaves the server out.
			throw new RuntimeException(e);
		}
		return resultList;
	}	
	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#findObject(com.soltario.management.jmx.JmxServerInfo, java.lang.String, java.lang.Class)
	 */
	public Object findObject(JmxServerInfo serverInfo,  String jmxName, Class<?> expectedClass){
		// Returns null when serverInfo equals the local server; otherwise it returns a proxy, and
		// any connection or naming error is rethrown unchecked.
		Object proxy = null;
		JmxServerInfo wlsi = getServerInfo();
		logger.debug("findObject(): server info obtained:" + serverInfo);
		try {
			
			logger.debug("findObject(): wlsi=" + wlsi);
			if (!wlsi.equals(serverInfo)) {

				MBeanServerConnection serverConnection = getServerMBeanConnection(serverInfo);
				logger.debug("ClusterDiscoveryBean: got connection! " + serverConnection);
				
				ObjectName targetObjectName = getObjectName(jmxName, serverInfo);
				logger.debug("ClusterDiscoveryBean: targetObjectName = " + targetObjectName);
				
				proxy = MBeanServerInvocationHandler.newProxyInstance(serverConnection, targetObjectName,
								expectedClass, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return proxy;
	}
	
	// Check if the Mbean Session Managers are accessible
	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.ClusterDiscovery#isSessionManagersAccessible(java.lang.String)
	 */
	public boolean isSessionManagersAccessible(String jmxName) {
		// Returns true only if every non-local server yields a connection, and stops at the first
		// failure; a list that is empty or holds only the local server gives true. The object name
		// built from jmxName is only logged.
		List<JmxServerInfo> list = getServerList();
		JmxServerInfo serverInfo = getServerInfo();
		
			for (JmxServerInfo otherServerInfo : list) {
				if (!otherServerInfo.equals(serverInfo)) {
					
					ObjectName targetObjectName = getObjectName(jmxName, otherServerInfo);
					logger.debug("isSessionManagersAccessible ClusterDiscoveryBean: targetObjectName = " + targetObjectName);
					
					try {
						getServerMBeanConnection(otherServerInfo);
					}catch(Exception e) {
						logger.error("Connection failed:", e);
						return false;
					}
				}
			}
			return true;
		
	
	}
	
	/**
	 * Get a list of settings for a <code>SecuritySetting</code>.
	 * @return a list of settings for the given POJO <code>SecuritySetting</code>.
	 */
	protected List<Setting> getSecuritySettings() {
		// The OR clause limits the rows of the security-setting type to the two admin entries, so
		// other settings of that type are not read.
		String selectCommand = "SELECT * FROM WORKSPACE_SETTINGS WHERE TYPE=? AND (NAME=? OR NAME=?)";
		Object[] dataArray = new Object[3];
		dataArray[0] = "com.soltario.jad.rap.settings.SecuritySetting";
		dataArray[1] = "serverAdminName";
		dataArray[2] = "serverAdminPassword";
		// Each row becomes a name and value pair through SettingsRowMapper; with no matching rows
		// the list is empty.
		return simpleJdbcTemplate.query(selectCommand, new SettingsRowMapper(), dataArray);
	}

	

	/**
	 * Get the security properties needed for login to weblogic.
	 * @return The security properties needed for login to weblogic.
	 * @see javax.naming.Context
	 */
	protected Hashtable<String, String> getJMXSecurityProperties() {
		// If a name occurs in more than one row, the later row wins. A missing row leaves its
		// value null, and Hashtable.put throws NullPointerException on a null value, so both rows
		// must exist.
		Hashtable<String, String> h = new Hashtable<String, String>();
	
		List<Setting> settings = getSecuritySettings();
		
		logger.debug("setting list length:"+settings.size());
		String userName = null;
		String password = null;
	
	
		for (Setting setting : settings) {
			if (setting.getName().equals("serverAdminName")) {
				userName = (String)setting.getValue();
			}
			else if(setting.getName().equals("serverAdminPassword")) {
				// The password column is passed through ciphering.decrypt before use, while the
				// user name is used as stored.
				password = ciphering.decrypt((String)setting.getValue());
			}
		}
			
		h.put(JMX_USERNAME, userName);
		h.put(JMX_PASSWORD, password);
		
		return h;
		 
	}

	
	
	public JMXServerInfoDao getServerInfoDao() {
		return serverInfoDao;
	}

	/**
	 * @param serverInfoDao set the server info dao.
	 */
	public void setServerInfoDao(JMXServerInfoDao serverInfoDao) {
		this.serverInfoDao = serverInfoDao;
	}

	public JMXServerInfoCalculator getServerCalc() {
		return serverCalc;
	}

	public void setServerCalc(JMXServerInfoCalculator serverCalc) {
		this.serverCalc = serverCalc;
	}

	/**
	 * Each call replaces the template, so later queries use the last data source set.
	 */
	public void setDataSource(DataSource dataSource) {
		this.simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	public CryptoCiphering getCiphering() {
		return ciphering;
	}

	public void setCiphering(CryptoCiphering ciphering) {
		this.ciphering = ciphering;
	}

	
	
	/**
	 * Reads only the NAME and VALUE columns, as strings; other columns selected by the query are
	 * not used.
	 */
	private static class SettingsRowMapper implements RowMapper<Setting>{

		/**
		 * A <code>RowMapper</code> that hold the setting to the interesting order:
		 * {@link Setting#getName()} and {@link Setting#getValue()}
		 */
		public Setting mapRow(ResultSet rs, int rowNum) throws SQLException {
			Setting setting = new Setting();
			setting.setName(rs.getString("NAME"));
			setting.setValue(rs.getString("VALUE"));
			logger.debug("setting row:"+setting);
			return setting;
		}
	}

	
	/**
	 * The first get avoids locking for servers that already have a lock. The second get, made
	 * while holding the map's monitor, makes two threads that race on a new server receive the
	 * same lock object.
	 */
	protected Object getLockObjectForServerInfo(JmxServerInfo serverInfo){
		Object lock = lockObjects.get(serverInfo);
		if (lock == null) {
			synchronized (lockObjects) {
				lock = lockObjects.get(serverInfo);
				if (lock == null) {
					lock = new Object();
					lockObjects.put(serverInfo, lock);
					
				}
			}
		}
		return lock;
	}
}
