// Stand-in for the device's hotspot radio (a device is not rebuilt here): a WifiManager that
// declares the hidden access-point calls the app finds by reflection, and keeps their state.
// Tests and the start runner install it as the WIFI_SERVICE; the app reaches it only through
// getSystemService.
package radio;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

public class HotspotRadio extends WifiManager {

    /** False for a device that refuses apps the hotspot, as newer Android versions do. */
    public boolean permitted = true;
    /** False for a radio that takes the call but cannot start the access point. */
    public boolean starts = true;
    public boolean enabled;
    /** The last configuration the hotspot was started with. */
    public WifiConfiguration config;

    public HotspotRadio(Context context) {
        // The system side of WifiManager is a service that answers every call with nothing.
        super(context, (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[]{IWifiManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }), Looper.getMainLooper());
    }

    public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enable) {
        if (!permitted) {
            throw new SecurityException("This device does not let apps change the hotspot");
        }
        if (enable && !starts) {
            return false;
        }
        if (configuration != null) {
            config = configuration;
        }
        enabled = enable;
        return true;
    }

    @Override
    public boolean isWifiApEnabled() {
        return enabled;
    }

    /** WIFI_AP_STATE_ENABLED (13) or WIFI_AP_STATE_DISABLED (11). */
    @Override
    public int getWifiApState() {
        return enabled ? 13 : 11;
    }
}
