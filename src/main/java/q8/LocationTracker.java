package q8;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Keeps location fixes coming while location is enabled in the settings; the application reads the
 * last known fix from the location manager.
 */
public final class LocationTracker implements LocationListener {
    public static final LocationTracker INSTANCE = new LocationTracker();

    public boolean isLocationEnabled;
    /** 0 while the platform location manager is used. */
    public int isUsingLocationManager;
    public boolean isUseLocationLibraryInstead;
    public LocationManager locationManager;
    public final Criteria criteria = new Criteria();
    public int updateInterval = 1;
    private boolean active;

    /** Requests updates from the best enabled provider, or stops them. */
    public void setActive(boolean active) {
        this.active = active;
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.removeUpdates(this);
            String provider = active ? locationManager.getBestProvider(criteria, true) : null;
            if (provider != null) {
                locationManager.requestLocationUpdates(provider, updateInterval * 60000L, 0f, this, Looper.getMainLooper());
            }
        } catch (SecurityException ignored) {
            // No location permission: the fix stays as the system last had it.
        }
    }

    public void setUpdateInterval(int minutes) {
        updateInterval = minutes;
        setActive(active);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /** The device location was switched on: tracking starts. */
    public void onLocationEnabled() {
        isLocationEnabled = true;
        setActive(true);
    }
}
