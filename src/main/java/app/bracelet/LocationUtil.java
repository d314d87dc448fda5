/*
 * Reports whether location is switched on: it returns true when either the GPS or the network
 * provider is enabled, so GPS off with network on still gives true.
 */
package app.bracelet;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    public static boolean isGpsOrNetworkEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || isNetwork;
    }
}
