/*
 * Initializes, once per process, the state that the rest of the app reads through static calls. It
 * keeps two SharedPreferences stores in static fields, initializes MMKV, and creates the
 * NetworkSettings instance with OpenVPNClient set as its activity class. It then starts a
 * VpnStatusMonitor and registers a VpnActionReceiver for two decoded actions. The static getters
 * return null until onCreate has run, and Android runs it before any activity or service of the
 * process is created.
 */
package app.pridevex.vpncore.satellitev2ray;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.mmkv.MMKV;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;
import unnamed.Logger;
import unnamed.NetworkSettings;
import unnamed.StringDecoder;
import unnamed.VpnActionReceiver;
import unnamed.VpnStatusMonitor;

/** The app: sets up the stores and settings that its classes share. */
public class PrideVexApplication extends Application {
    /**
     * The package's default store, returned by getPreferences and by getDefaultPrefs.
     */
    private static SharedPreferences preferences;
    /**
     * A private store named "settings", kept apart from the default store.
     */
    private static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        MMKV.initialize(this);
        // The activity class is set before the NetworkSettings instance is built here; both are
        // static state that other classes read.
        NetworkSettings.setActivityClass(OpenVPNClient.class);
        NetworkSettings.instance = new NetworkSettings(this);
        // A RuntimeException from the monitor is only logged, so application startup still
        // finishes and the receiver is still registered.
        try {
            new VpnStatusMonitor(this).start();
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
        // The filter matches either of two decoded actions, and the receiver stays registered for
        // the life of the process.
        IntentFilter actions = new IntentFilter(StringDecoder.decode("", ""));
        actions.addAction(StringDecoder.decode("", ""));
        registerReceiver(new VpnActionReceiver(), actions);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getDefaultPrefs() {
        return preferences;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}
