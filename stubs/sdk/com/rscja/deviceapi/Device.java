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
}
