/*
 * Static helpers that read the lock flag from the application's preferences, show short toasts,
 * check for an active connected network and hash the app's signing certificate. They share no
 * state. showToast depends on NetworkSettings.appContext being set before it is called.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;

import java.security.MessageDigest;

/** Facts about the device and the app, and the app's toasts. */
public final class DeviceInfoHelper {

    /** Whether the stored settings are locked against editing. */
    public static boolean isLocked() {
        // A missing key reads as unlocked.
        return PrideVexApplication.getPreferences().getBoolean(SettingKeys.KEY_LOCKED, false);
    }

    public static void showToast(String title, String message) {
        // A null or empty title leaves only the message; otherwise the title sits on its own line
        // above the message.
        String text = title == null || title.isEmpty() ? message : title + "\n" + message;
        Toast.makeText(NetworkSettings.appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the manager returns null, which reads as not available.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** SHA-256 of the app's signing certificate, in hex; empty where the package has none. */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; with none, the result is the same empty string
            // as on failure.
            if (info.signatures == null || info.signatures.length == 0) return "";
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray())) {
                // Each byte becomes two lowercase hex digits, with negative bytes taken as
                // unsigned: -1 gives "ff" and 10 gives "0a", so the 32-byte digest becomes 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown package or a missing digest algorithm, returns the
            // empty string rather than throwing.
            return "";
        }
    }
}
