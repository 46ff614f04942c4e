/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): where each module of the handheld
 * sits, its serial port and the rate it starts at.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class DeviceConfiguration {

    private final String deviceName;
    private final String uart;
    private final int baudrate;

    private DeviceConfiguration(String deviceName, String uart, int baudrate) {
        this.deviceName = deviceName;
        this.uart = uart;
        this.baudrate = baudrate;
    }

    public static DeviceConfiguration builderRFIDConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("C4000", "/dev/ttyMT1", 115200);
    }

    public static DeviceConfiguration builderPrinterConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("C4000", "/dev/ttyMT2", 9600);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUart() {
        return uart;
    }

    public int getBaudrate() {
        return baudrate;
    }
}
