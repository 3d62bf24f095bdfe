/*
 * JPA entity for a registered WebLogic server, stored under discriminator WEBLOGIC, that adds an
 * IIOP host to the base server data.
 */
package com.soltario.management.jmx.entity;

import com.soltario.management.jmx.ServerType;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity 
@DiscriminatorValue("WEBLOGIC")
public class WeblogicJMXServerInfo extends JMXServerInfo {

	/**
	 * Optional; the WebLogic discovery bean connects here when set and non-empty, otherwise to the
	 * server host.
	 */
	@Column(name="SERVER_IIOPHOST")
	private String iiopHost;

	public WeblogicJMXServerInfo() {
	}

	public String getIiopHost() {
		return iiopHost;
	}
	public void setIiopHost(String iiopHost) {
		this.iiopHost = iiopHost;
	}
	
	@Override
	public ServerType getServerType() {
		return ServerType.WEBLOGIC;
	}
}
