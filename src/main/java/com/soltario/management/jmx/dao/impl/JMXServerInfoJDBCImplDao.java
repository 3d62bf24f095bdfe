/*
 * Stores JMX server entries in the server_connection_information table through a
 * SimpleJdbcTemplate built from the injected data source, so setDataSource must run before any
 * other method. Lookups and deletes match on server name together with type. The TYPE column
 * decides which entity subclass a row is read back as. Updates are not applied.
 */
package com.soltario.management.jmx.dao.impl;

import com.soltario.management.jmx.ServerType;
import com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao;
import com.soltario.management.jmx.entity.JMXServerInfo;
import com.soltario.management.jmx.entity.TomcatJMXServerInfo;
import com.soltario.management.jmx.entity.WeblogicJMXServerInfo;
import com.soltario.management.jmx.entity.WebsphereJMXServerInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class JMXServerInfoJDBCImplDao implements JMXServerInfoDao {

	private SimpleJdbcTemplate simpleJdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.simpleJdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	@Override
	public void addServer(JMXServerInfo serverInfo) {
		// The column list is finished per subtype below: each branch adds its extra columns and
		// matching placeholders and sizes the argument array to fit. Example: a WebLogic entry
		// gives five columns ending in SERVER_IIOPHOST, with five placeholders.
		String insertCommand = "INSERT INTO server_connection_information "
				+ "(SERVER_NAME,SERVER_HOST,SERVER_PORT,TYPE" ;
		Object[] dataArray=null;
		if(serverInfo instanceof WeblogicJMXServerInfo){
			insertCommand += ",SERVER_IIOPHOST) VALUES (?,?,?,?,?)";
			dataArray = new Object[5];
			dataArray[4] = ((WeblogicJMXServerInfo)serverInfo).getIiopHost();
		}else if(serverInfo instanceof WebsphereJMXServerInfo){
			insertCommand += ",SERVER_IIOPHOST,CELL_NAME,NODE_NAME,PROCESS_NAME) VALUES (?,?,?,?,?,?,?,?)";
			dataArray = new Object[8];
			WebsphereJMXServerInfo wasInfo = (WebsphereJMXServerInfo)serverInfo;
			dataArray[5] = wasInfo.getCell();
			dataArray [6] = wasInfo.getNode();
			dataArray[7] = wasInfo.getProcess();
		}else{
			insertCommand += ") VALUES (?,?,?,?)";
			dataArray = new Object[4];
		}
		// The shared columns are filled after the branch, so every subtype, the fallback included,
		// sets indices 0 to 3. SERVER_PORT takes the IIOP port, and TYPE takes the server type's
		// string form.
		dataArray[0] = serverInfo.getServerName();
		dataArray[1] = serverInfo.getServerHost();
		dataArray[2] = serverInfo.getIiopPort();
		dataArray[3] = serverInfo.getServerType().getServerType();

		simpleJdbcTemplate.update(insertCommand,dataArray);

	}

	@Override
	public void deleteServer(JMXServerInfo serverInfo) {
		String deleteCommand = "DELETE FROM server_connection_information " +
				"WHERE SERVER_NAME=? AND TYPE=?";
		Object[] dataArray = new Object[2];
		dataArray[0] = serverInfo.getServerName();
		dataArray[1] = serverInfo.getServerType().getServerType();
		simpleJdbcTemplate.update(deleteCommand,dataArray);
	}

	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao#getServerList()
	 */
	@Override
	public List<JMXServerInfo> getServerList() {
		String selectCommand ="SELECT * FROM server_connection_information ";
		// The empty map supplies no named parameters, because the statement has none.
		return simpleJdbcTemplate.query(selectCommand, new JMXServerRowMapper(),new HashMap<String, Object>());
	}

	/**
	 * Static, so the mapper holds no reference to the DAO; it turns one result row into the entity
	 * subclass chosen by TYPE.
	 */
	private static class JMXServerRowMapper implements ParameterizedRowMapper<JMXServerInfo>{

		@Override
		public JMXServerInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
			JMXServerInfo serverInfo=null;
			String type = rs.getString("TYPE");
			// TYPE is compared case-insensitively against the WebSphere and WebLogic type strings;
			// any other value becomes a Tomcat entry.
			if(type.equalsIgnoreCase(ServerType.WEBSPHERE.getServerType())){
				WebsphereJMXServerInfo wasServerInfo = new WebsphereJMXServerInfo();
				wasServerInfo.setCell(rs.getString("CELL_NAME"));
				wasServerInfo.setNode(rs.getString("NODE_NAME"));
				wasServerInfo.setProcess(rs.getString("PROCESS_NAME"));
				serverInfo = wasServerInfo;
			}else if(type.equalsIgnoreCase(ServerType.WEBLOGIC.getServerType())){
				serverInfo = new WeblogicJMXServerInfo();
				((WeblogicJMXServerInfo)serverInfo).setIiopHost(rs.getString("SERVER_IIOPHOST"));
			}else{
				serverInfo = new TomcatJMXServerInfo();
			}
			// SERVER_PORT is read back into the IIOP port, mirroring addServer.
			serverInfo.setIiopPort(rs.getInt("SERVER_PORT"));
			serverInfo.setServerHost(rs.getString("SERVER_HOST"));
			serverInfo.setServerName(rs.getString("SERVER_NAME"));
			return serverInfo;
		}
	}

	/* (non-Javadoc)
	 * @see com.soltario.management.jmx.dao.interfaces.JMXServerInfoDao#isServerRegister(com.soltario.management.jmx.entity.JMXServerInfo)
	 */
	@Override
	public boolean isServerRegister(JMXServerInfo serverInfo) {
		String selectCommand ="SELECT SERVER_NAME FROM server_connection_information WHERE SERVER_NAME=? AND TYPE=?";
		Object[] dataArray = new Object[2];
		dataArray[0] = serverInfo.getServerName();
		dataArray[1] = serverInfo.getServerType().getServerType();
		List<Map<String,Object>> answer = simpleJdbcTemplate.queryForList(selectCommand, dataArray);
		// The server counts as registered when at least one row matches both name and type.
		if(answer == null || answer.size() == 0){
			return false;
		}
		return true;
	}

	@Override
	public void updateServer(JMXServerInfo serverInfo) {
		// updates are not supported by this implementation
	}

}
