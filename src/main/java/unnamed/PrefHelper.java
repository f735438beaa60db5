/*
 * Gives named static entry points that each pass their arguments unchanged to one PrefUtil method
 * and return that method's String result. It keeps no state and makes no checks of its own, and
 * the two methods that take a Context pass it straight through as well.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.utils.PrefUtil;

/**
 * Declared abstract and holding only static members, so it is used through the class name and is
 * never instantiated directly.
 */
public abstract class PrefHelper {

    public static String decryptPref(String input, String key) { return PrefUtil.sN(input, key); }

    public static String encryptPref(String input, String key) { return PrefUtil.sEn(input, key); }

    public static String decryptValue(String input) { return PrefUtil.DeEx(input); }

    public static String readPrefSecure(String encoded, String xorKey) { return PrefUtil.Nx(encoded, xorKey); }

    public static String writePrefSecure(String encoded, String xorKey) { return PrefUtil.PbX(encoded, xorKey); }

    public static String readPrefAlt(String encoded, String xorKey) { return PrefUtil.Ap(encoded, xorKey); }

    public static String encryptValue(String input) { return PrefUtil.EnEx(input); }

    public static String decodeShort(String input) { return PrefUtil.deS(input); }

    public static String decodeAlt(String input) { return PrefUtil.dX(input); }

    public static String encodeShort(String input) { return PrefUtil.enS(input); }

    public static String encodeAlt(String input) { return PrefUtil.eX(input); }

    public static String getPrefFirst(Context context) { return PrefUtil.aX(context); }

    public static String getPrefSecond(Context context) { return PrefUtil.aBx(context); }

    public static String readPrefX(String encoded, String xorKey) { return PrefUtil.xQ(encoded, xorKey); }

    public static String readPrefY(String encoded, String xorKey) { return PrefUtil.xO(encoded, xorKey); }

}
