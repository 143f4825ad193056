package com.garneren.library.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Location switches and the last known position.
 */
public class LocationUtil {

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean checkLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location service counts as both providers switched off.
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The newer of the last GPS and network fixes; null when there is none or when location may
     * not be read.
     */
    public static Location getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null) {
                return network;
            }
            if (network == null) {
                return gps;
            }
            // On equal fix times the GPS fix wins.
            return gps.getTime() >= network.getTime() ? gps : network;
        } catch (SecurityException e) {
            return null;
        }
    }
}
