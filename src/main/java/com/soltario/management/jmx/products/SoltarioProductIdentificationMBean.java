package com.soltario.management.jmx.products;

/**
 * Dummy MBean used to identify running Soltario products; it always reports
 * itself as present.
 */
public class SoltarioProductIdentificationMBean {
    /**
     * Always true; only whether the attribute can be read carries information.
     */
    public boolean isPresent() {
        return true;
    }
}
