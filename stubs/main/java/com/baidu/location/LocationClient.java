/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
 * registry here). While started it takes fixes from Android's LocationManager (GPS and network
 * providers), turns each into a BDLocation (with the address from android.location.Geocoder when
 * the option asks for one and a geocoder is present) and hands it to the registered listeners on
 * the main thread. requestLocation hands over the newest last known fix of those providers.
 * Under Robolectric a test gives a fix with shadowOf(locationManager).simulateLocation(location).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!available.contains(provider)) {
                continue;
            }
            try {
                // Baidu's LocationClient treats a scanSpan below 1000 ms as a request for a single
                // fix. Here the value goes straight to Android as the update interval, so 0 asks
                // for updates as often as the provider gives them.
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "start: no permission for " + provider);
            }
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(fixListener);
        // Fixes not yet handed over are dropped with the client.
        handler.removeCallbacksAndMessages(null);
    }

    /** Hands over the newest last known fix of the providers, if there is one. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "requestLocation: no fix from " + provider);
            }
        }
        if (newest != null) {
            deliver(newest);
        }
    }

    private void deliver(Location fix) {
        final BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        long millis = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis)));
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            handOver(location);
            return;
        }
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
                        new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> addresses) {
                                location.setAddrStr(addressOf(addresses));
                                handOver(location);
                            }

                            @Override
                            public void onError(String message) {
                                handOver(location);
                            }
                        });
            } catch (IllegalArgumentException e) {
                handOver(location);
            }
        } else {
            // The older call blocks, so it runs off the main thread.
            new Thread(() -> {
                try {
                    location.setAddrStr(addressOf(geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1)));
                } catch (IOException | IllegalArgumentException e) {
                    Log.w(TAG, "no address: " + e);
                }
                handOver(location);
            }).start();
        }
    }

    private static String addressOf(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : null;
    }

    /** Gives the fix to the listeners on the main thread, unless the client stopped meanwhile. */
    private void handOver(final BDLocation location) {
        handler.post(() -> {
            if (!started) {
                return;
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }
}
