/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): the PSAM module that CardWithBYL
 * opens and closes.
 */
package com.rscja.deviceapi;

public class PSAM extends Device {

    private static PSAM single;

    public static synchronized PSAM getInstance() {
        if (single == null) {
            single = new PSAM();
        }
        return single;
    }
}
