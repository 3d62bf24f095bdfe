package com.soltario.management.jmx;

/**
 * Tomcat implementation of the products explorer.
 * 
 *
 */
public class TomcatSoltarioProductsExplorer extends WeblogicSoltarioProductsExplorer {

}
