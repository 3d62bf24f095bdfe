/*
 * Reports which configured products are disabled by checking whether their MBeans are registered
 * in the local MBean server.
 */
package com.soltario.management.jmx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class WeblogicSoltarioProductsExplorer implements SoltarioProductsExplorer {

	private MBeanServer JMXConnection;

	private Map<String, String> products;
	
	public MBeanServer getJMXConnection() {
		return JMXConnection;
	}

	public void setJMXConnection(MBeanServer connection) {
		JMXConnection = connection;
	}

	public Map<String, String> getProducts() {
		return products;
	}

	public void setProducts(Map<String, String> products) {
		this.products = products;
	}

	/**
	 * Each map value is an object name or pattern, and its key counts as disabled when the query
	 * matches no MBean. The connection and the map must both be set first.
	 */
	@Override
	public List<String> getDisabledProductsList() throws Exception {
		List<String> result = new ArrayList<String>();
		for (String key : products.keySet()) {
			String name = products.get(key);
			Set names = JMXConnection.queryNames(new ObjectName(name),null);
			if (names.isEmpty()) {
				result.add(key);
			}
		}
		return result;
	}

}
