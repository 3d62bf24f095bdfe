/*
 * The WebSphere row type. It adds cell, node and process columns to the shared table and is the
 * class loaded when TYPE holds WEBSPHERE.
 */
package com.soltario.management.jmx.entity;

import com.soltario.management.jmx.ServerType;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("WEBSPHERE")
public class WebsphereJMXServerInfo extends JMXServerInfo {
	private static final long serialVersionUID = 1L;

	@Column(name = "CELL_NAME")
	private String cell;

	@Column(name = "NODE_NAME")
	private String node;

	@Column(name = "PROCESS_NAME")
	private String process;

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	/**
	 * Has to agree with the discriminator value above, because TYPE column values are ServerType
	 * names. Changing either one alone would store rows that load as the wrong type.
	 */
	@Override
	public ServerType getServerType() {
		return ServerType.WEBSPHERE;
	}
}
