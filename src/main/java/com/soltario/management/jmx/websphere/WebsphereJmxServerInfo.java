/*
 * Adds the cell, node and process names that place a WebSphere process. None of them take part in
 * the inherited equals or hashCode, so infos that differ only in placement compare equal.
 */
package com.soltario.management.jmx.websphere;

import com.soltario.management.jmx.JmxServerInfo;

/**
 * A WebSphere server process, placed by its cell, node and process names.
 */
public class WebsphereJmxServerInfo extends JmxServerInfo {

	private String cell;
	private String node;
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
}
