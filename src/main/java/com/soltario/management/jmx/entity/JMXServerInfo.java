/*
 * Maps the registered-server table with single-table inheritance. Each concrete subclass adds its
 * own columns and a discriminator value. On load, the persistence provider picks the subclass from
 * the TYPE column. getServerType lets code read the kind without instanceof checks.
 */
package com.soltario.management.jmx.entity;

import com.soltario.management.jmx.ServerType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A registered server, as stored in server_connection_information. All server types share the
 * table; the TYPE column tells them apart.
 */
@Entity
@Table(name = "server_connection_information")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "TYPE")
public abstract class JMXServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The server name is the primary key, so two rows cannot share a name, even with different
	 * types or ports.
	 */
	@Id
	@Column(name = "SERVER_NAME")
	private String serverName;

	@Column(name = "SERVER_HOST")
	private String serverHost;

	/**
	 * The Java field is named iiopPort but is stored in SERVER_PORT, so queries against the table
	 * must use the column name.
	 */
	@Column(name = "SERVER_PORT")
	private int iiopPort;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getIiopPort() {
		return iiopPort;
	}

	public void setIiopPort(int iiopPort) {
		this.iiopPort = iiopPort;
	}

	/**
	 * @return the kind of server, whose name is stored in the TYPE column.
	 */
	public abstract ServerType getServerType();
}
