/*
 * Reports which managed products are disabled, as a list of their names.
 */
package com.soltario.management.jmx;

import java.util.List;

public interface SoltarioProductsExplorer {
	
	/**
	 * Get list of all disabled mbeans.
	 * @return list of all disabled mbeans.
	 */
	public abstract List<String> getDisabledProductsList() throws Exception;
}
