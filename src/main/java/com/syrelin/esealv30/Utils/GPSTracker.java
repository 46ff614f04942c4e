/*
 * Takes one snapshot at construction: whether the GPS or network provider is switched on, and the
 * last cached fix, with GPS tried first and network as the fallback. The getters only read that
 * snapshot and never request a new fix, so a fresh reading needs a new instance. showSettingsAlert
 * is separate from the snapshot: it offers the user the system location settings screen.
 */
package com.syrelin.esealv30.Utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Reads whether location is on and the last known fix, taken from GPS first and then from the
 * network provider. The coordinates are 0.0 while there is no fix.
 */
public class GPSTracker {

    /**
     * Used only by showSettingsAlert, so its context must be able to show a dialog and start an
     * activity.
     */
    private final Context mContext;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Reflects only the provider switches, not permission, so it can be true while both
        // coordinates stay 0.0 because no permission was granted.
        canGetLocation = gpsEnabled || networkEnabled;
        // Either fine or coarse permission is enough to go on; only when both are missing does
        // location stay null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (gpsEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // The network provider is asked only when GPS is off or had no cached fix, so a cached GPS
        // fix always wins, even if it is older.
        if (location == null && networkEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0.0 comes back for every case without a fix: permission denied, both providers off, or no
     * cached fix on either.
     */
    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * Asks the user to turn location on; Settings opens the system's location settings.
     */
    public void showSettingsAlert() {
        // AlertDialog.Builder needs an Activity context to show, so this works only if the tracker
        // was built with one.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
