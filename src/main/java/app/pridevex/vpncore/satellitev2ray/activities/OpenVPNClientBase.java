/*
 * Gives every screen short access to shared state: the NetworkSettings instance, the default
 * SharedPreferences held statically by PrideVexApplication, and resource strings. All preference
 * access goes through the application's static field, so it works only after the application's
 * onCreate has run.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import unnamed.NetworkSettings;

/** The base of the app's screens: their settings, preferences and strings. */
public class OpenVPNClientBase extends AppCompatActivity {

    public NetworkSettings getConfig() {
        return NetworkSettings.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getPreferences();
    }

    /**
     * Each call returns a new editor, and changes take effect only when commit or apply is called
     * on that same editor.
     */
    public SharedPreferences.Editor getEditor() {
        return PrideVexApplication.getPreferences().edit();
    }

    public String resString(int id) {
        return getResources().getString(id);
    }

    /**
     * Static, so that code without an activity can read the server name through any context.
     */
    public static String getServerName(Context context) {
        return NetworkSettings.getInstance(context).getServerName();
    }

    public static final class CertificateData {
        /** Turns a config entry of the package into the certificate data kept in settings; nothing is decoded. */
        public static String fromConfigEntry(Context context, byte[] data, String signature) {
            // Malformed UTF-8 sequences become replacement characters instead of causing an
            // exception.
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
