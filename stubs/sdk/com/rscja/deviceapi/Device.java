/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): the base of the device's modules.
 */
package com.rscja.deviceapi;

public abstract class Device {

    protected boolean powerOn;

    protected DeviceAPI getDeviceAPI() {
        return DeviceAPI.getInstance();
    }

    public void setPowerOn(boolean on) {
        powerOn = on;
    }

    /**
     * Opens the module by powering it on; modules with a port of their own do more.
     */
    public boolean init() {
        setPowerOn(true);
        return true;
    }

    public boolean free() {
        setPowerOn(false);
        return true;
    }
}
