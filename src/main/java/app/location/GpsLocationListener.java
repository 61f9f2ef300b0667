/*
 * Forwards GPS fixes to MainView and stores the time of the latest one in the static lastGpsTime.
 * NetworkLocationListener reads that time to decide whether network fixes may be used. The
 * provider enable and disable callbacks do nothing, and status changes are only logged.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import b.b.k.q;

import com.jaltatix.car.MainView;

public class GpsLocationListener implements LocationListener {
    /**
     * Wall-clock milliseconds of the last GPS fix. It is 0 until the first fix, so network fixes
     * are accepted from startup.
     */
    public static long lastGpsTime = 0;
    public MainView mainView;

    public GpsLocationListener(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Fixes from any other provider are dropped, so only GPS results reach mainView and
            // refresh the timestamp.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                mainView.onReceiveLocation(location);
                lastGpsTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {

        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {

            // GPS状态为可见时
            case LocationProvider.AVAILABLE:
                q.L("MyGpsLocationListener", "当前GPS状态为可见状态");
                break;
            // GPS状态为服务区外时
            case LocationProvider.OUT_OF_SERVICE:
                q.L("MyGpsLocationListener", "当前GPS状态为服务区外状态");
                break;
            // GPS状态为暂停服务时
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                q.L("MyGpsLocationListener", "当前GPS状态为暂停服务状态");
                break;
        }
    }
}
