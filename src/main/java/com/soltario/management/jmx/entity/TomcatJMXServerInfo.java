/*
 * JPA entity for a registered Tomcat server, stored under discriminator TOMCAT; a new instance
 * starts with name and host localhost and port 9003.
 */
package com.soltario.management.jmx.entity;

import com.soltario.management.jmx.ServerType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("TOMCAT")
public class TomcatJMXServerInfo extends JMXServerInfo {
	private static final long serialVersionUID = 1L;

	public TomcatJMXServerInfo() {
		// Default values
		setServerName("localhost");
		setServerHost("localhost");
		setIiopPort(9003);
	}

	@Override
	public ServerType getServerType() {
		return ServerType.TOMCAT;
	}
}
