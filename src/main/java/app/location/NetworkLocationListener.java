/*
 * Passes network-provider fixes to MainView only as a fallback when GPS has been silent, and
 * records when the last one was used in lastNetworkTime.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jaltatix.car.MainView;

public class NetworkLocationListener implements LocationListener {
    /**
     * Static, so the last accepted network time is shared across instances; only onLocationChanged
     * writes it.
     */
    public static long lastNetworkTime = 0;
    public MainView mainView;

    public NetworkLocationListener(MainView mainView) {
        this.mainView = mainView;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // 网络定位只在最近一分钟内没有GPS定位时使用
            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) && System.currentTimeMillis() - GpsLocationListener.lastGpsTime > 60000) {
                lastNetworkTime = System.currentTimeMillis();
                mainView.stopBaiduLocation();
                mainView.onReceiveLocation(location);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {

        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
