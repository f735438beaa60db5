/*
 * Wraps SharedPreferences with typed getters that return a fallback or null, both when a key is
 * missing and when the stored value has another type. Its setters and removers write through an
 * editor with apply(). The prefixed variants derive the storage key from a key and a prefix
 * through buildKey, so a put and a get with the same pair reach the same entry. The class also
 * declares static native functions. The static block loads their library when the class first
 * initializes, before any of them can be called.
 */
package app.pridevex.vpncore.satellitev2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringDecoder;
import unnamed.AppHelper;

public class PrefUtil {

    /**
     * Supplied by the caller and fixed for the object's lifetime.
     */
    public final SharedPreferences prefs;
    public Object extra;
    public static final String tag = StringDecoder.decode("", "");

    public PrefUtil(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns orValue when the key is absent. It also returns orValue when the stored value is not
     * a boolean, because getBoolean then throws ClassCastException.
     */
    public boolean getBooleanOr(final String key, final boolean orValue) {
        try {
            final var returnValue = prefs.getBoolean(key, orValue);
            String.format(StringDecoder.decode("", ""), key, returnValue);
            return returnValue;
        } catch (final ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
            return orValue;
        }
    }

    /**
     * Reads the entry under buildKey(key, prefix). The result is null when that entry is absent or
     * holds a non-string value.
     */
    public String getPrefixedString(final String key, final String prefix) {
        try {
            final var returnValue = prefs.getString(buildKey(key, prefix), null);
            String.format(StringDecoder.decode("", ""), extra, returnValue);
            return returnValue;
        } catch (final ClassCastException e) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    /**
     * null covers both a missing key and a value of another type.
     */
    public String getStringOrNull(final String key) {
        try {
            String returnValue = prefs.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, returnValue);
            return returnValue;
        } catch (ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
            return null;
        }
    }

    /**
     * apply() updates the in-memory map at once, so a later get sees the value, and writes to disk
     * in the background without reporting failure.
     */
    public void putBoolean(final String key, final boolean value) {
        final var preferencesEditor = prefs.edit();
        preferencesEditor.putBoolean(key, value);
        String.format(StringDecoder.decode("", ""), key, value);
        preferencesEditor.apply();
    }

    /**
     * Uses the same buildKey derivation as getPrefixedString and removePrefixed, so all three
     * address one entry.
     */
    public void putPrefixedString(final String key, final String prefix, final String value) {
        final var preferencesEditor = prefs.edit();
        final var prefixedKey = buildKey(key, prefix);
        String.format(StringDecoder.decode("", ""), prefixedKey, value);
        preferencesEditor.putString(prefixedKey, value);
        preferencesEditor.apply();
    }

    public void putString(final String key, final String value) {
        final var preferencesEditor = prefs.edit();
        preferencesEditor.putString(key, value);
        String.format(StringDecoder.decode("", ""), key, AppHelper.blankOf(value));
        preferencesEditor.apply();
    }

    /**
     * Removing a key that is not present leaves the preferences unchanged.
     */
    public void remove(final String key) {
        final var preferencesEditor = prefs.edit();
        String.format(StringDecoder.decode("", ""), key);
        preferencesEditor.remove(key);
        preferencesEditor.apply();
    }

    public void removePrefixed(final String key, final String prefix) {
        final var preferencesEditor = prefs.edit();
        final var prefixedKey = buildKey(key, prefix);
        String.format(StringDecoder.decode("", ""), prefixedKey);
        preferencesEditor.remove(prefixedKey);
        preferencesEditor.apply();
    }

    /**
     * These static natives are implemented in the library loaded by the static block below. A
     * declared method with no matching native symbol throws UnsatisfiedLinkError when called.
     */
    public static native String EnEx(String paramString);

    public static native String Ap(String paramString1, String paramString2);

    public static native String PbX(String paramString1, String paramString2);

    public static native String aBx(Context paramContext);

    public static native String aX(Context paramContext);

    public static native String sN(String paramString1, String paramString2);

    public static native String sEn(String paramString1, String paramString2);

    public static native String enS(String paramString);

    public static native String dX(String paramString);

    public static native String eX(String paramString);

    public static native String deS(String paramString);

    public static native String DeEx(String paramString);

    public static native String xO(String paramString1, String paramString2);

    public static native String xQ(String paramString1, String paramString2);

    public static native String Nx(String paramString1, String paramString2);

    static {
        // Runs once, when the class initializes. If the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError and no PrefUtil can be created.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Passes prefix first, then key, to the format pattern. Each prefixed method depends on this
     * single derivation.
     */
    public final String buildKey(final String key, final String prefix) {
        return String.format(StringDecoder.decode("", ""), prefix, key);
    }

}
