/*
 * A plain holder of a setting's name and its untyped value. toString renders them as name=value,
 * so a setting named timeout with value 30 prints timeout=30.
 */
package com.soltario.jad.config.data;

/**
 * One named setting of the workspace, as stored in WORKSPACE_SETTINGS.
 */
public class Setting {

	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
