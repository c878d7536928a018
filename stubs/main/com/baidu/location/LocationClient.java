// Stand-in for the Baidu location SDK's client (not served by any registry, and its own server and native code cannot be had):
// one fix from the platform LocationManager's last known locations, with the address from the platform Geocoder.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationClient {
    private static boolean agreed;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Must be called with true, after the user agreed to the privacy terms, before a client is built. */
    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreed) {
            throw new Exception("privacy terms not agreed");
        }
        this.context = context;
    }

    /**
     * Gives a fixed text here, where the real client returns its SDK version.
     */
    public String getVersion() {
        return "platform-stand-in";
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            BDLocation result = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(result);
            }
        });
    }

    public void stop() {
        started = false;
    }

    @SuppressLint("MissingPermission")
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            // Never sets TypeCacheLocation or TypeOffLineLocation, which the real client can
            // report.
            if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                result.locType = BDLocation.TypeGpsLocation;
            }
            if (fix == null && option.mode != LocationClientOption.LocationMode.Device_Sensors) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                result.locType = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            result.locType = BDLocation.TypeServerError;
            result.locTypeDescription = "no location permission";
            return result;
        }
        if (fix == null) {
            result.locType = BDLocation.TypeCriteriaException;
            result.locTypeDescription = "no location fix available";
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.poiList = Collections.emptyList();
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.province = a.getAdminArea();
                    result.city = a.getLocality();
                    result.district = a.getSubLocality();
                    result.street = a.getThoroughfare();
                    result.streetNumber = a.getSubThoroughfare();
                    result.locationDescribe = a.getAddressLine(0);
                    if (a.getFeatureName() != null) {
                        result.poiList = Collections.singletonList(new Poi(a.getFeatureName()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
