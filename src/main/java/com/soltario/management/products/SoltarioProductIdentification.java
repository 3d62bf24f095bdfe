package com.soltario.management.products;

/**
 * Used to identify a product.
 */
public interface SoltarioProductIdentification {
}
