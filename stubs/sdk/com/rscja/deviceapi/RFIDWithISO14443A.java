/*
 * Stand-in for the vendor's reader/printer SDK (stubs/sdk): the 14443A card module that
 * CardWithBYL opens and closes.
 */
package com.rscja.deviceapi;

public class RFIDWithISO14443A extends Device {

    private static RFIDWithISO14443A single;

    public static synchronized RFIDWithISO14443A getInstance_2() {
        if (single == null) {
            single = new RFIDWithISO14443A();
        }
        return single;
    }
}
