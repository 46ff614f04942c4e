package com.syrelin.esealv30.Utils;

/**
 * Holder of the coordinate type that TagScan declares for a one-off location fix.
 */
public class SingleShotLocationProvider {

    public static class GPSCoordinates {
    }
}
