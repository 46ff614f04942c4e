/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): thrown when a module of the device
 * can't be set up.
 */
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
