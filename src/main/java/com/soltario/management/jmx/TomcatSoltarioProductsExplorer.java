package com.soltario.management.jmx;

/**
 * Tomcat imlpementation of the products explorer.
 * 
 *
 */
public class TomcatSoltarioProductsExplorer extends WeblogicSoltarioProductsExplorer {

}
