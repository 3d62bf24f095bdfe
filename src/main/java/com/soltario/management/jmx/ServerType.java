/*
 * Lists the supported server kinds. getServerType returns the constant's name, so WEBSPHERE yields
 * the string WEBSPHERE.
 */
package com.soltario.management.jmx;

/**
 * The kinds of application server; each is stored in the TYPE column under its own name.
 */
public enum ServerType {
	TOMCAT, WEBLOGIC, WEBSPHERE;

	/**
	 * @return the value of the TYPE column, equal to the entity's discriminator value.
	 */
	public String getServerType() {
		return name();
	}
}
