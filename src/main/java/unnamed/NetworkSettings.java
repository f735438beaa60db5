/*
 * Wraps two SharedPreferences files, both fetched from PrideVexApplication, behind typed getters
 * and setters, and derives display strings, colors and theme styles from the stored values. The
 * constructor and getInstance fill static fields that the instance methods share: the context,
 * both files and one cached editor per file. getInstance or the constructor must therefore run
 * before any instance method. Setters write through the cached editor and call apply, while
 * getters read directly with defaults. Many string getters pass stored text through chains of
 * AppHelper transforms, and resolveValue, getServerName, getConfigSummary and buildSummary combine
 * those results; static helpers build PendingIntents for opening an activity and format byte
 * counts.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;
import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A singleton that holds settings stored in two preference files.
 */
public class NetworkSettings implements SettingKeys {
    /**
     * File returned by PrideVexApplication.getPrefs(); most toggles, counters and the mode live
     * here. It is static, so every NetworkSettings object reads the same file.
     */
    public static SharedPreferences prefs;
    /**
     * One editor kept for the whole run; each setter on prefs calls put and then apply on it, so
     * any edits staged on it are applied together with the next apply.
     */
    public static SharedPreferences.Editor prefsEditor;
    /**
     * File returned by PrideVexApplication.getDefaultPrefs(); holds the stored strings that
     * resolveValue and the AppHelper-based getters transform, plus the premium, expiry and
     * onboarding flags.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences.Editor defaultEditor;
    /**
     * Activity targeted by getActivityPendingIntent; while it is null, getPendingIntent falls back
     * to buildLaunchIntent.
     */
    public static Class activityClass;
    /**
     * Replaced on each getInstance call, so the color getters resolve resources against the most
     * recent caller's context.
     */
    public static Context appContext;
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    public static NetworkSettings instance;

    /**
     * Obtained in the constructor; logNetworkState queries it for the active network.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Last text produced by logNetworkState, used to skip logging when nothing changed; static, so
     * it is shared by all instances.
     */
    public static String lastNetworkInfo;
    /**
     * Indexed in resolveValue by the int stored under keySecretIndex; only indexes 0 and 1 exist.
     */
    public static final String[] secretOptions = {StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    /**
     * Indexed in resolveValue by the int stored under keyLastUserIndex; only indexes 0 and 1
     * exist.
     */
    public static final String[] lastUserOptions = {StringDecoder.decode("", ""), StringDecoder.decode("", "")};


    /**
     * Fills the static fields, so creating a second object rebinds them for everyone; go through
     * getInstance to keep a single object.
     */
    public NetworkSettings(Context ctx) {
        appContext = ctx;
        defaultPrefs = PrideVexApplication.getDefaultPrefs();
        prefs = PrideVexApplication.getPrefs();
        defaultEditor = defaultPrefs.edit();
        prefsEditor = prefs.edit();
        // The cast throws ClassCastException if the named system service is of another type;
        // logNetworkState depends on this field.
        connectivityManager = (ConnectivityManager) ctx.getSystemService(StringDecoder.decode("", ""));
    }

    /**
     * Set this before code calls getPendingIntent, otherwise the fallback launch intent is used.
     */
    public static void setActivityClass(final Class activityClass) {
        NetworkSettings.activityClass = activityClass;
    }

    /**
     * Targets a component named by the package name plus a fixed suffix, adds one string extra and
     * REORDER_TO_FRONT so an existing instance of that activity is brought forward instead of
     * stacked. Request code 0 and FLAG_IMMUTABLE mean holders of the PendingIntent cannot fill in
     * or change its intent.
     */
    public static PendingIntent buildLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pIntent;
    }

    /**
     * Returns the shared object and constructs it on first use; later calls keep the first object
     * but still update appContext.
     */
    public static NetworkSettings getInstance(Context ctx) {
        if (instance == null) {
            instance = new NetworkSettings(ctx);
        }
        appContext = ctx;
        return instance;
    }

    /**
     * Formats a byte count as readable text.
     *
     * @param size   Size in bytes.
     * @param iec_60027 Whether to format SI or IEC.
     * @return Readable string
     */
    public static String formatSize(long size, boolean iec_60027) {
        // With this flag the byte count becomes a bit count, so 1500 bytes become 12000 before
        // scaling.
        if(iec_60027)
            size *= 8;
        final int base = iec_60027 ? 1000 : 1024;
        // Below one unit step no scaling is done and the plain count gets one of two fixed
        // suffixes; this also covers zero and negative input, so Math.log never receives a value
        // at or below zero.
        if (size < base) return size + (iec_60027 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        // The exponent is the floor of the logarithm of size to the chosen base: 1500 with base
        // 1024 gives about 1.05, so exp is 1 and the value is 1500/1024, about 1.46; 12000 with
        // base 1000 gives about 1.36, exp 1, value 12.0.
        int exp = (int) (Math.log(size) / Math.log(base));
        return String.format(
                Locale.getDefault(),
                iec_60027 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""),
                size / Math.pow(base, exp),
                (iec_60027 ? StringDecoder.decode("", "")
                        : StringDecoder.decode("", "")).charAt(exp - 1)
                        + ""
        );
    }

    /**
     * Prefers the configured activity and uses buildLaunchIntent when activityClass is unset or
     * building its intent failed.
     */
    public static PendingIntent getPendingIntent(Context context) {
        final PendingIntent activityPendingIntent = getActivityPendingIntent(context);
        if (activityPendingIntent != null) return activityPendingIntent;
        return buildLaunchIntent(context);
    }

    /**
     * Returns null when activityClass is unset or an exception escapes the inner block; callers
     * must handle null.
     */
    public static PendingIntent getActivityPendingIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                try {
                    // Reads two public static fields of activityClass by reflection: the text of
                    // the first becomes the extra's key and the second is parsed as the int value.
                    // A missing field, a null value or non-numeric text lands in the empty catch,
                    // and the intent is sent without the extra.
                    intent.putExtra(Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString(),
                            Integer.valueOf(Integer.parseInt(Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString())));
                } catch (Exception ignored) {
                }
                // NEW_TASK lets the intent start the activity from outside an activity context;
                // SINGLE_TOP reuses the activity when it is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take
                // this intent's extras.
                return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            // Logs the caller's class name with the failure message before the method returns
            // null.
            Logger.logError(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;

    }

    /**
     * Reads the value setCertificateValue writes; a non-string stored under the key surfaces as a
     * RuntimeException wrapping the ClassCastException.
     */
    public String getStoredKey() {
        try {
            return prefs.getString(keyStoredKey, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when the first argument is the higher version. Both strings are split on one
     * delimiter, which split treats as a regular expression; equal leading parts are skipped by
     * string comparison and the first differing pair is compared as ints. For example, 1,4,2
     * against 1,3,9 stops at index 1, and 4 > 3 gives true. Non-numeric differing parts throw
     * NumberFormatException.
     */
    public boolean isVersionNewer(String currentVersion, String newVersion) {
        String[] currentParts = currentVersion.split(StringDecoder.decode("", ""));
        String[] newParts = newVersion.split(StringDecoder.decode("", ""));

        int i = 0;
        while (i < currentParts.length && i < newParts.length && currentParts[i].equals(newParts[i])) {
            i++;
        }

        if (i < currentParts.length && i < newParts.length) {
            // Parts such as 01 and 1 differ as strings but compare equal as ints, giving diff 0
            // and false.
            int diff = Integer.valueOf(currentParts[i]).compareTo(Integer.valueOf(newParts[i]));
            return Integer.signum(diff) > 0;
        }

        // When one list is a prefix of the other, the longer one counts as higher: 1,2 against
        // 1,2,0 gives 2 - 3 < 0, so false; equal versions give 0, also false.
        return Integer.signum(currentParts.length - newParts.length) > 0;
    }

    /**
     * Returns a style resource id, not a color, chosen by the service flag.
     */
    public int getThemeColor() {
        return isServiceEnabled() ? R.style.enabled : R.style.disabled;
    }

    /**
     * Reads keyEnabledFlag, the key setEnabledFlag writes.
     */
    public boolean isDnsProxyEnabled() {
        return prefs.getBoolean(keyEnabledFlag, false);
    }

    /**
     * Stored in the default file; getConfigSummary reads and transforms it.
     */
    public void setConfigText(String conf) {
        defaultEditor.putString(keyConfigText, conf).apply();
    }

    /**
     * Reads the text setServerPair stores and splits it on a delimiter.
     */
    public String[] getServerPair() {
        String server = prefs.getString(keyServerPair, StringDecoder.decode("", ""));
        String[] sserver = server.split(StringDecoder.decode("", ""));
        // The length of Arrays.toString counts the brackets and comma separators, so a short split
        // result falls back to a fixed pair; a longer result must split into at least two parts or
        // sserver[1] throws.
        if (Arrays.toString(sserver).length() <= 9) {
            return new String[]{ StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
        return new String[]{sserver[0],sserver[1]};
    }

    /**
     * Stored as a string set that getSelectedItems reads back.
     */
    public void setSelectedItems(Set<String> selectedItems) {
        prefsEditor.putStringSet(keySelectedItems, selectedItems).apply();
    }

    /**
     * Resolves a color int against appContext, chosen by the service flag.
     */
    public int getIconRes() {
        if (isServiceEnabled()) {
            return ContextCompat.getColor(appContext, R.color.iconEnabled);
        } else {
            return ContextCompat.getColor(appContext, R.color.iconDisabled);
        }
    }

    public boolean isAutoConnect() {
        // Defaults to true when the key was never written.
        return prefs.getBoolean(keyAutoConnect, true);
    }

    public void setAutoConnect(boolean state) {
        prefsEditor.putBoolean(keyAutoConnect, state).apply();
    }

    /**
     * Raw text that resolveValue(keyUserName) later transforms and fills with the server or
     * display name.
     */
    public void setUserName(String secret) {
        defaultEditor.putString(keyUserName, secret).apply();
    }

    /**
     * Reads the key setLogLevel writes.
     */
    public String getProfileName() {
        return prefs.getString(keyProfileName, StringDecoder.decode("", ""));
    }

    public void setLastPing(String pingVal) {
        prefsEditor.putString(keyLastPing, pingVal).apply();
    }

    /**
     * True until setFirstRun(false) is stored.
     */
    public boolean isFirstRun() {
        return prefs.getBoolean(keyFirstRun, true);
    }

    public String getRemoteHost() {
        return prefs.getString(keyRemoteHost, StringDecoder.decode("", ""));
    }

    /**
     * Writes keyMode, which getMode reads, so this value selects the branches of
     * shouldShowWarning.
     */
    public void setStatusCode(int value) {
        prefsEditor.putInt(keyMode, value).apply();
    }

    /**
     * Reads keyLogEnabled, the key setLogging writes.
     */
    public boolean isAllowListEnabled() {
        return prefs.getBoolean(keyLogEnabled, false);
    }

    /**
     * Concatenates prefix, suffix and subtitle; getRawSummary uses the order prefix, subtitle,
     * suffix.
     */
    public String getFullTitle() {
        return getPrefixName() + getSuffixName() + getSubtitle();
    }

    public void setPremium(Boolean premium) {
        defaultEditor.putBoolean(keyPremium, premium).apply();
    }

    /**
     * Reads keySoundEnabled, written by setSoundOn.
     */
    public boolean isBypassAppsEnabled() {
        return prefs.getBoolean(keySoundEnabled, false);
    }

    /**
     * Logs the app version string; a second line, including the default name, is logged only when
     * that name differs from a fixed value.
     */
    public void logAppState() {
        Logger.logStatus(StringDecoder.decode("", ""), appContext.getResources().getString(R.string.appVersion));
        if (!getDefaultNameValue().equals(StringDecoder.decode("", "")))
            Logger.logInfo(String.format(StringDecoder.decode("", ""), getDefaultNameValue(), appContext.getResources().getString(R.string.appVersion)));
    }

    /**
     * The key here is a fixed string rather than a SettingKeys constant.
     */
    public void setCustomKey(String address) {
        prefsEditor.putString(StringDecoder.decode("", ""), address).apply();
    }

    /**
     * Defaults to true when the fixed key is absent.
     */
    public boolean isConnectedFlag() {
        return prefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Tests the name from getPrefixName, which setBackupName writes, against a fixed value.
     */
    public boolean hasNoName() {
        return getPrefixName().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes keyRetryCount, the key getRetryCount reads with default 3.
     */
    public void setPort(int value) {
        prefsEditor.putInt(keyRetryCount, value).apply();
    }

    /**
     * Reads keyDebugMode, which setDebugEnabled writes; setIpv6Enabled writes keyIpv6Enabled,
     * which isLegacyMode reads.
     */
    public boolean isIpv6Enabled() {
        return prefs.getBoolean(keyDebugMode, false);
    }

    public boolean hasNoLabel() {
        return getSuffixName().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes keyAutoStart, which isSecureMode also reads.
     */
    public void setAutoStart(boolean state) {
        prefsEditor.putBoolean(keyAutoStart, state).apply();
    }

    /**
     * Returns the stored session key, or a decrypted built-in default when none is stored. Java
     * evaluates the default argument first, so the decryption runs on every call and its failure
     * throws as a RuntimeException even when a key is stored.
     */
    public String getPrivateKey() {
        try {
            String key = prefs.getString(keySessionKey, Base64Util.decrypt(StringDecoder.decode("", ""), AppHelper.decodeHex(Base64Util.keyMaterial)));
            return key;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNoSubtitle() {
        return getSubtitle().equals(StringDecoder.decode("", ""));
    }

    /**
     * Writes keyServerHost, which getServerHost reads and buildSummary splits.
     */
    public void setServerId(String id) {
        prefsEditor.putString(keyServerHost, id).apply();
    }

    /**
     * Reads the key setLabel writes.
     */
    public String getCertificate() {
        return prefs.getString(keyCertificate, StringDecoder.decode("", ""));
    }

    /**
     * True when the decoded session key equals the decrypted built-in default; both decryptions
     * and decodeKey run on each call, and any failure becomes a RuntimeException.
     */
    public boolean isKeyValid() {
        try{
            return getDecryptedKey().equals(Base64Util.decrypt(StringDecoder.decode("", ""), AppHelper.decodeHex(Base64Util.keyMaterial)));
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same test as isKeyValid, applied to the token from getDecryptedToken.
     */
    public boolean isTokenValid() {
        try{
            return getDecryptedToken().equals(Base64Util.decrypt(StringDecoder.decode("", ""), AppHelper.decodeHex(Base64Util.keyMaterial)));
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stored in the default file; getDisplayName transforms it.
     */
    public void setLastServer(String value) {
        defaultEditor.putString(keyLastServer, value).apply();
    }

    public int getTextColor() {
        if (isServiceEnabled()) {
            return ContextCompat.getColor(appContext, R.color.textEnabled);
        } else {
            return ContextCompat.getColor(appContext, R.color.textDisabled);
        }
    }

    /**
     * Same test as hasNoLabel.
     */
    public boolean isLabelEmpty() {
        return getSuffixName().equals(StringDecoder.decode("", ""));
    }

    public void setLastUser(String value) {
        defaultEditor.putString(keyLastUser, value).apply();
    }

    /**
     * Reads the key setOnlineFlag writes and returns it boxed.
     */
    public Boolean getSyncFlag() {
        return defaultPrefs.getBoolean(keySyncFlag, false);
    }

    public boolean isCompressed() {
        return prefs.getBoolean(keyCompressed, false);
    }

    /**
     * Writes keyMaxRetries, read by getMaxRetries with default 5.
     */
    public void setLimit(int maxRetries) {
        prefsEditor.putInt(keyMaxRetries, maxRetries).apply();
    }

    /**
     * Reads the key setHiddenFlag writes.
     */
    public Boolean getOnboardingDone() {
        return defaultPrefs.getBoolean(keyOnboardingDone, false);
    }

    /**
     * The mode comes from getMode, which defaults to 1 and is set by setStatusCode. Modes 1 and 8
     * never warn; next, a marker in the config summary suppresses the warning; mode 4 then returns
     * true; any other mode warns when the resolved user name lacks a second marker. For example,
     * mode 5 with a summary and user name that both lack their markers returns true.
     */
    public boolean shouldShowWarning() {
        if (getMode() == 1)
            return false;
        if (getMode() == 8)
            return false;
        if (getConfigSummary().contains(StringDecoder.decode("", ""))) return false;

        if (getMode() == 4)
            return true;
        boolean onServer = !resolveValue(keyUserName).contains(StringDecoder.decode("", ""));
        if (getMode() == 5)
            return onServer;
        getMode();
        return onServer;
    }

    /**
     * Writes keySignature, read by getSignatureValue.
     */
    public void setSignature(String pingVal) {
        prefsEditor.putString(keySignature, pingVal).apply();
    }

    /**
     * Applies three AppHelper steps to the value setNamespace stored, innermost first: unwrap,
     * then decode, then restore.
     */
    public String getLastVersion() {
        return AppHelper.restore(
                AppHelper.decode(
                        AppHelper.unwrap(defaultPrefs.getString(keyLastVersion, ""))));
    }

    /**
     * Describes the active network, or uses a fixed text when there is none, and logs it when
     * force is set or the text differs from the last one; the text is remembered in both cases.
     */
    public void logNetworkState(boolean force) {
        String info;
        try {
            final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                info = StringDecoder.decode("", "");
            } else {
                String subtype = netInfo.getSubtypeName();
                // Null subtype and extra info become empty so String.format does not print the
                // word null.
                if (subtype == null) subtype = "";
                String extra = netInfo.getExtraInfo();
                if (extra == null) extra = "";
                info = String.format(StringDecoder.decode("", ""), netInfo.getTypeName(), netInfo.getDetailedState(),
                        extra, subtype);
            }
        } catch (Exception e) {
            // A failing query logs the exception message instead of network details.
            info = e.getMessage();
        }
        if (force || !info.equals(lastNetworkInfo)) Logger.logInfo(info);
        lastNetworkInfo = info;
    }

    /**
     * Writes keyPrimaryAddress, which getPrimaryAddress decodes and
     * resolveValue(keyPrimaryAddress) splits.
     */
    public void setToken(String secret) {
        defaultEditor.putString(keyPrimaryAddress, secret).apply();
    }

    /**
     * Transforms the text stored by setConfigText; if the result contains a marker it is returned
     * as is, otherwise a fixed separator, the primary address, a space, the resolved secret and a
     * newline are appended. The stored value is read and transformed up to three times per call.
     */
    public String getConfigSummary() {
        if (AppHelper.encryptText(defaultPrefs.getString(keyConfigText, "")).contains(StringDecoder.decode("", "")))
            return AppHelper.encryptText(defaultPrefs.getString(keyConfigText, ""));

        return AppHelper.encryptText(defaultPrefs.getString(keyConfigText, "")) + StringDecoder.decode("", "") + getPrimaryAddress() + " " + resolveValue(keySecret) + "\n";
    }

    public void setProfileId(String endpoint) {
        prefsEditor.putString(keyProfileId, endpoint).apply();
    }

    public String getRawSummary() {
        return getPrefixName() + getSubtitle() + getSuffixName();
    }


    /**
     * Read back by getCountryCode from the default file.
     */
    public void setCountry(String country) {
        defaultEditor.putString(keyCountryCode, country).apply();
    }

    /**
     * Raw value; getServerName falls back to it, and resolveValue(keySecret) may reach it through
     * field 1 of the server name.
     */
    public void setSecret(String secret) {
        defaultEditor.putString(keySecret, secret).apply();
    }

    /**
     * Under the SharedPreferences contract the returned set must not be modified; copy it before
     * changing it and save the copy through setSelectedItems. A new empty set is returned when
     * nothing is stored.
     */
    public Set<String> getSelectedItems() {
        return prefs.getStringSet(keySelectedItems, new HashSet<>());
    }

    public void setGateway(String gateway) {
        defaultEditor.putString(keyGateway, gateway).apply();
    }

    public void setDefaultName(String name) {
        prefsEditor.putString(keyDefaultName, name).apply();
    }

    public String getLastPingValue() {
        return prefs.getString(keyLastPing, "");
    }

    /**
     * Writes keySubject, which getSubject reads.
     */
    public void setJson(String json) {
        defaultEditor.putString(keySubject, json).apply();
    }

    public void setExpired(Boolean endpoint) {
        defaultEditor.putBoolean(keyExpired, endpoint).apply();
    }

    /**
     * Defaults to 1, a mode for which shouldShowWarning returns false.
     */
    public int getMode() {
        return prefs.getInt(keyMode, 1);
    }

    public void setCacheEnabled(boolean state) {
        prefsEditor.putBoolean(keyCacheEnabled, state).apply();
    }

    public void setMirror(String host) {
        defaultEditor.putString(keyMirror, host).apply();
    }

    public void setNotifyEnabled(boolean state) {
        prefsEditor.putBoolean(keyNotify, state).apply();
    }

    /**
     * Uses the same key as setSessionValue; both feed getPrivateKey and getDecryptedKey.
     */
    public void setSessionKey(String pingVal) {
        prefsEditor.putString(keySessionKey, pingVal).apply();
    }

    /**
     * Returned boxed; needsUpdate unboxes it.
     */
    public Boolean isPremium() {
        return defaultPrefs.getBoolean(keyPremium, false);
    }

    /**
     * Writes keyVersion, which getUpdateUrl reads.
     */
    public void setVersion(String ver) {
        defaultEditor.putString(keyVersion, ver).apply();
    }

    public void setUseTcp(boolean state) {
        prefsEditor.putBoolean(keyUseTcp, state).apply();
    }

    public String getHostName() {
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setFlag(Boolean endpoint) {
        defaultEditor.putBoolean(StringDecoder.decode("", ""), endpoint).apply();
    }

    /**
     * Writes keyWelcomeText, the source of getWelcomeText.
     */
    public void setBackupUrl(String gateway) {
        defaultEditor.putString(keyWelcomeText, gateway).apply();
    }

    public int getRetryCount() {
        return prefs.getInt(keyRetryCount, 3);
    }

    /**
     * Writes keyPrefixName, read by getPrefixName and through it by hasNoName, getStatusLabel and
     * the title getters.
     */
    public void setBackupName(String name) {
        prefsEditor.putString(keyPrefixName, name).apply();
    }

    public void setRegion(String region) {
        prefsEditor.putString(keyRegion, region).apply();
    }

    /**
     * Reads keyAutoStart, the same key setAutoStart writes.
     */
    public boolean isSecureMode() {
        return prefs.getBoolean(keyAutoStart, false);
    }

    /**
     * Writes keySuffixName, read by getSuffixName.
     */
    public void setCertificateData(String cert) {
        prefsEditor.putString(keySuffixName, cert).apply();
    }

    public void setMaxClients(int value) {
        prefsEditor.putInt(keyMaxClients, value).apply();
    }

    public String getCountryCode() {
        return defaultPrefs.getString(keyCountryCode, "");
    }

    public int getAccentColor() {
        if (isServiceEnabled()) {
            return ContextCompat.getColor(appContext, R.color.accentEnabled);
        } else {
            return ContextCompat.getColor(appContext, R.color.accentDisabled);
        }
    }

    public void setServiceEnabled(boolean state) {
        prefsEditor.putBoolean(keyServiceEnabled, state).apply();
    }

    public void setDebugEnabled(boolean mode) {
        prefsEditor.putBoolean(keyDebugMode, mode).apply();
    }

    public int getPrimaryColor() {
        if (isServiceEnabled()) {
            return ContextCompat.getColor(appContext, R.color.primary);
        } else {
            return ContextCompat.getColor(appContext, R.color.secondary);
        }
    }

    public String getServerHost() {
        return prefs.getString(keyServerHost, StringDecoder.decode("", ""));
    }

    public void setKeepAlive(boolean value) {
        prefsEditor.putBoolean(keyKeepAlive, value).apply();
    }

    /**
     * Writes keyAccountConfig, the JSON source that getFormattedConfig decodes and parses.
     */
    public void setUsername(String username) {
        defaultEditor.putString(keyAccountConfig, username).apply();
    }

    /**
     * With TCP on, which is the default, a trailing space is added, so a stored gateway g becomes
     * "g ".
     */
    public String getGatewayLabel() {
        if (!isUseTcp())
            return defaultPrefs.getString(keyGateway, "");
        return defaultPrefs.getString(keyGateway, "") + " ";
    }

    /**
     * Decodes, descrambles, transforms and sanitizes the value from setLastServer, innermost step
     * first.
     */
    public String getDisplayName() {
        return AppHelper.sanitize(AppHelper.encryptText(AppHelper.descramble(
                AppHelper.decode(defaultPrefs.getString(keyLastServer, ""))
        )));
    }

    /**
     * Writes keyIpv6Enabled, which isLegacyMode reads; isIpv6Enabled reads keyDebugMode.
     */
    public void setIpv6Enabled(boolean state) {
        prefsEditor.putBoolean(keyIpv6Enabled, state).apply();
    }

    /**
     * Writes keyPassword, which getFormattedConfig turns into the subject override.
     */
    public void setPassword(String password) {
        defaultEditor.putString(keyPassword, password).apply();
    }

    /**
     * Returns style ids chosen the same way as getThemeColor.
     */
    public int getSecondaryColor() {
        if (isServiceEnabled()) {
            return R.style.enabled;
        } else {
            return R.style.disabled;
        }
    }

    public int getAltThemeStyle() {
        if (isServiceEnabled()) {
            return R.style.altEnabled;
        } else {
            return R.style.altDisabled;
        }
    }

    /**
     * Returns empty when the config summary carries its marker. Otherwise, if the resolved user
     * name contains a marker, it formats the resolved last server and last user and adds the user
     * name on its own line; if not, it formats the two parts of getServerHost.
     */
    public String buildSummary() {
        if (getConfigSummary().contains(StringDecoder.decode("", ""))) return "";
        String secret = resolveValue(keyUserName);
        // Split before the branch; the else branch needs at least two parts or remote[1] throws.
        String[] remote = getServerHost().split(StringDecoder.decode("", ""));
        boolean onServer = secret.contains(StringDecoder.decode("", ""));
        final StringBuilder sb = new StringBuilder();
        new String(new byte[]{34});
        if (onServer) {
            sb.append(String.format(StringDecoder.decode("", ""), resolveValue(keyLastServer), resolveValue(keyLastUser))).append("\n");
            sb.append(secret).append("\n");
        } else {
            sb.append(String.format(StringDecoder.decode("", ""), remote[0], remote[1])).append("\n");
        }
        return sb.toString();
    }


    /**
     * Writes keyEndpoint, which getServerName prefers when compression is on.
     */
    public void setEndpoint(String endpoint) {
        defaultEditor.putString(keyEndpoint, endpoint).apply();
    }

    public void setVersionTag(String version) {
        defaultEditor.putString(keyVersionTag, version).apply();
    }

    public String getSubject() {
        return defaultPrefs.getString(keySubject, "");
    }

    /**
     * With compression on, a non-empty transformed endpoint gives address, separator, endpoint and
     * suffix; failing that, a non-empty duplicate name gives name, separator, address and suffix.
     * Otherwise the result is the primary address, a separator and the raw secret.
     */
    public String getServerName() {
        if (isCompressed()) {
            if (!AppHelper.encryptText(defaultPrefs.getString(keyEndpoint, "")).isEmpty())
                return getPrimaryAddress() + StringDecoder.decode("", "") + AppHelper.encryptText(defaultPrefs.getString(keyEndpoint, "")) + StringDecoder.decode("", "");
            if (!AppHelper.encryptText(defaultPrefs.getString(keyDuplicateName, "")).isEmpty())
                return AppHelper.encryptText(defaultPrefs.getString(keyDuplicateName, "")) + StringDecoder.decode("", "") + getPrimaryAddress() + StringDecoder.decode("", "");
        }
        // Reads keySecret directly instead of through resolveValue(keySecret), which can itself
        // call getServerName; going through resolveValue here could recurse without end.
        return getPrimaryAddress() + StringDecoder.decode("", "") + defaultPrefs.getString(keySecret, StringDecoder.decode("", ""));

    }

    /**
     * Read by getCheckInterval.
     */
    public void setCheckInterval(int value) {
        prefsEditor.putInt(keyCheckInterval, value).apply();
    }

    /**
     * Writes keyMessage, which resolveValue(keyMessage) decodes.
     */
    public void setWelcomeText(String message) {
        defaultEditor.putString(keyMessage, message).apply();
    }

    /**
     * Picks one of two fixed labels by hasNoName.
     */
    public String getStatusLabel() {
        return hasNoName() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    public int getMaxRetries() {
        return prefs.getInt(keyMaxRetries, 5);
    }

    /**
     * Writes keyPrivacyMode, read by isPrefetch with default true.
     */
    public void setPrivacyMode(boolean mode) {
        prefsEditor.putBoolean(keyPrivacyMode, mode).apply();
    }

    public void setRawKey(String value) {
        defaultEditor.putString(StringDecoder.decode("", ""), value).apply();
    }

    /**
     * Reads keyCacheEnabled, the key setCacheEnabled writes.
     */
    public boolean isTlsEnabled() {
        return prefs.getBoolean(keyCacheEnabled, false);
    }

    public String getRawValue() {
        return prefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setHideIcon(boolean hide) {
        prefsEditor.putBoolean(keyHideIcon, hide).apply();
    }

    public void setRemoteId(String gateway) {
        defaultEditor.putString(keyRemoteId, gateway).apply();
    }

    public boolean isNotifyOn() {
        return prefs.getBoolean(keyNotify, true);
    }

    /**
     * Returns the value for a key, transformed per key; keys without a branch fall back to the raw
     * string in the default file, or empty. Several branches split getServerName and take field 0
     * or 1, and a result without the delimiter makes [1] throw ArrayIndexOutOfBoundsException.
     */
    public String resolveValue(String key) {
        String value;
        if (key.equals(keyPrimaryAddress)) {
            value = getServerName().split(StringDecoder.decode("", ""))[0];
        }
        else if (key.equals(keyVersionTag)) {
            value = AppHelper.encryptText(AppHelper.descramble(
                    AppHelper.decode(defaultPrefs.getString(keyVersionTag, "")))
            );
        }
        else if (key.equals(keyMessage)) {
            value = AppHelper.encryptText(AppHelper.descramble(
                    AppHelper.decode(defaultPrefs.getString(keyMessage, ""))
            ));
        }
        else if (key.equals(keyUserName)) {
            // In legacy mode two placeholders are filled with getDisplayName, otherwise with the
            // first field of getServerName.
            if (isLegacyMode()) value = AppHelper.encryptText(
                            defaultPrefs.getString(keyUserName, "")
                    ).replace(StringDecoder.decode("", ""), getDisplayName())
                    .replace(StringDecoder.decode("", ""), getDisplayName());
            else value = AppHelper.encryptText(
                            defaultPrefs.getString(keyUserName, "")
                    ).replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0]);
        }
        else if (key.equals(keyWelcomeText)) {
            value = getWelcomeText().replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0])
                    .replace(StringDecoder.decode("", ""), getServerName().split(StringDecoder.decode("", ""))[0]);
        }
        else if (key.equals(keyLastServer)) {
            // The choice is the reverse of the user-name branch: legacy mode uses the server
            // name's first field, otherwise the display name.
            if (isLegacyMode()) value = getServerName().split(StringDecoder.decode("", ""))[0];
            else value = getDisplayName();
        }
        else if (key.equals(keyPingStatus)) {
            value = AppHelper.encryptText(defaultPrefs.getString(keyPingStatus, ""));
        }
        else if (key.equals(keyDomain)) {
            value = AppHelper.encryptText(defaultPrefs.getString(keyDomain, ""));
        }
        else if (key.equals(keyDuplicateName)) {
            value = AppHelper.encryptText(defaultPrefs.getString(keyDuplicateName, ""));
        }
        else if (key.equals(keyEndpoint)) {
            value = AppHelper.encryptText(defaultPrefs.getString(keyEndpoint, ""));
        }
        else if (key.equals(keyFilteredValue)) {
            value = AppHelper.encryptText(defaultPrefs.getString(keyFilteredValue, ""));
            // String.replace removes every occurrence of the fixed substring; the contains check
            // only skips a needless replace.
            if (value.contains(StringDecoder.decode("", ""))) value = value.replace(StringDecoder.decode("", ""), "");
        }
        else if (key.equals(keySecret)) {
            // The index stored under keySecretIndex, default 0, must be 0 or 1; if the chosen
            // option equals a marker, field 1 of getServerName is used, otherwise the option
            // itself.
            if (secretOptions[defaultPrefs.getInt(keySecretIndex, 0)].equals(StringDecoder.decode("", ""))) value = getServerName().split(StringDecoder.decode("", ""))[1];
            else value = secretOptions[defaultPrefs.getInt(keySecretIndex, 0)];
        }
        else if (key.equals(keyLastUser)) {
            // Same pattern with keyLastUserIndex; in the marker case the stored last user is used.
            if (lastUserOptions[defaultPrefs.getInt(keyLastUserIndex, 0)].equals(StringDecoder.decode("", ""))) value = defaultPrefs.getString(keyLastUser, StringDecoder.decode("", ""));
            else value = lastUserOptions[defaultPrefs.getInt(keyLastUserIndex, 0)];
        }
        else value = defaultPrefs.getString(key, "");
        return value;
    }

    public void setLogFile(String host) {
        defaultEditor.putString(keyLogFile, host).apply();
    }

    public void setRegistrationId(String secret) {
        defaultEditor.putString(keyRegistrationId, secret).apply();
    }

    /**
     * Reads keyVersion, the key setVersion writes.
     */
    public String getUpdateUrl() {
        return defaultPrefs.getString(keyVersion, "");
    }

    public String getSignatureValue() {
        return prefs.getString(keySignature, "");
    }

    /**
     * Writes keySubtitle, read by getSubtitle.
     */
    public void setWelcomeMessage(String pingVal) {
        prefsEditor.putString(keySubtitle, pingVal).apply();
    }

    public void setPingTarget(String value) {
        defaultEditor.putString(keyPingTarget, value).apply();
    }

    public Boolean isDebugFlag() {
        return defaultPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Decodes, descrambles, transforms and sanitizes the value set by setToken, innermost step
     * first.
     */
    public String getPrimaryAddress() {
        return AppHelper.sanitize(AppHelper.encryptText(AppHelper.descramble(
                AppHelper.decode(defaultPrefs.getString(keyPrimaryAddress, ""))
        )));
    }

    public void setDomain(String host) {
        defaultEditor.putString(keyDomain, host).apply();
    }

    public void setEnabledFlag(boolean state) {
        prefsEditor.putBoolean(keyEnabledFlag, state).apply();
    }

    public String getPrefixName() {
        return prefs.getString(keyPrefixName, StringDecoder.decode("", ""));
    }

    public String getProfileIdValue() {
        return prefs.getString(keyProfileId, "");
    }

    public void setPingStatus(String status) {
        defaultEditor.putString(keyPingStatus, status).apply();
    }

    /**
     * Values of nine characters or fewer are replaced by a fixed default before storing.
     */
    public void setServerPair(String server) {
        String value = server.length() <= 9 ? StringDecoder.decode("", "") : server;
        prefsEditor.putString(keyServerPair, value).apply();
    }

    public String getSuffixName() {
        return prefs.getString(keySuffixName, StringDecoder.decode("", ""));
    }

    public void setFilteredValue(String value) {
        defaultEditor.putString(keyFilteredValue, value).apply();
    }

    public String getDefaultNameValue() {
        return prefs.getString(keyDefaultName, StringDecoder.decode("", ""));
    }

    public void setVersionName(String pingVal) {
        prefsEditor.putString(keyVersionName, pingVal).apply();
    }

    public void setLogLevel(String pingVal) {
        // Writes keyProfileName, read by getProfileName.
        prefsEditor.putString(keyProfileName, pingVal).apply();
    }

    /**
     * Drives the color and style getters in this class.
     */
    public boolean isServiceEnabled() {
        return prefs.getBoolean(keyServiceEnabled, false);
    }

    public Boolean isExpiredFlag() {
        return defaultPrefs.getBoolean(keyExpired, false);
    }

    public void setFirstRun(boolean value) {
        prefsEditor.putBoolean(keyFirstRun, value).apply();
    }

    public void setRemoteHost(String domain) {
        prefsEditor.putString(keyRemoteHost, domain).apply();
    }

    public boolean isKeepAliveEnabled() {
        return prefs.getBoolean(keyKeepAlive, true);
    }

    public String getMirrorValue() {
        return AppHelper.restore(AppHelper.decode(
                AppHelper.unwrap(defaultPrefs.getString(keyMirror, ""))));
    }

    public void setSessionValue(String endpoint) {
        prefsEditor.putString(keySessionKey, endpoint).apply();
    }

    /**
     * True only when the default name equals one of two fixed values and the flag written by
     * setIpv6Enabled is set.
     */
    public boolean isLegacyMode() {
        if (getDefaultNameValue().equals(StringDecoder.decode("", "")) || getDefaultNameValue().equals(StringDecoder.decode("", "")))
            return prefs.getBoolean(keyIpv6Enabled, false);
        return false;
    }

    public boolean isUseTcp() {
        // Defaults to true when the key was never written.
        return prefs.getBoolean(keyUseTcp, true);
    }

    public void setTokenKey(String value) {
        prefsEditor.putString(keyTokenKey, value).apply();
    }

    /**
     * When unset, the default is the int of the checkDefault color resource, resolved against
     * appContext.
     */
    public int getCheckInterval() {
        return prefs.getInt(keyCheckInterval, ContextCompat.getColor(appContext, R.color.checkDefault));
    }

    public String getRegionValue() {
        return prefs.getString(keyRegion, StringDecoder.decode("", ""));
    }

    public void setCertificateValue(String certVal) {
        // Writes keyStoredKey, read by getStoredKey.
        prefsEditor.putString(keyStoredKey, certVal).apply();
    }

    /**
     * Reads keyPrivacyMode, written by setPrivacyMode; defaults to true.
     */
    public boolean isPrefetch() {
        return prefs.getBoolean(keyPrivacyMode, true);
    }

    public int getMaxClients() {
        return prefs.getInt(keyMaxClients, 2);
    }

    public void setDuplicateName(String host) {
        defaultEditor.putString(keyDuplicateName, host).apply();
    }

    /**
     * Decodes the value setLogFile stored.
     */
    public String getHostLabel() {
        return AppHelper.decode(defaultPrefs.getString(keyLogFile, ""));
    }

    /**
     * Same four-step transform as getPrimaryAddress, applied to the value setBackupUrl stored;
     * resolveValue(keyWelcomeText) then fills its placeholders.
     */
    public String getWelcomeText() {
        return AppHelper.sanitize(AppHelper.encryptText(AppHelper.descramble(
                AppHelper.decode(defaultPrefs.getString(keyWelcomeText, ""))
        )));
    }

    public void setLogging(boolean state) {
        prefsEditor.putBoolean(keyLogEnabled, state).apply();
    }

    public String getCustomDomain() {
        String domain = defaultPrefs.getString(keyCustomDomain, "");
        // Adds a fixed prefix unless the domain is empty or already starts with it, so an already
        // prefixed value is not prefixed twice.
        if (domain.isEmpty() || domain.startsWith(StringDecoder.decode("", ""))) return domain;
        return StringDecoder.decode("", "") + domain;
    }

    /**
     * Swaps the primary and secondary colors relative to getPrimaryColor.
     */
    public int getAltColor() {
        if (isServiceEnabled()) {
            return ContextCompat.getColor(appContext, R.color.secondary);
        } else {
            return ContextCompat.getColor(appContext, R.color.primary);
        }
    }

    public void setSoundOn(boolean state) {
        prefsEditor.putBoolean(keySoundEnabled, state).apply();
    }

    @Override
    public String toString() {
        // Returns Object's default text; no settings are included.
        return super.toString();
    }

    /**
     * Decodes the account JSON stored by setUsername and derives a subject from the value
     * setPassword stored; a non-empty subject overrides the JSON's own detail field. Fourteen
     * values are read and formatted into one template; a parse error or any missing or mistyped
     * field returns the transformed JSON text unchanged.
     */
    public String getFormattedConfig() {
        String conf = AppHelper.encryptText(AppHelper.decode(
                defaultPrefs.getString(keyAccountConfig, "")));
        String subject = AppHelper.unquote(AppHelper.unescape(
                AppHelper.encryptText(AppHelper.descramble(
                        defaultPrefs.getString(keyPassword, ""))
                )));
        try {
            final JSONObject object = new JSONObject(conf);
            String customDetails = subject.isEmpty() ? object.getString(StringDecoder.decode("", "")) : subject;
            String cloud = object.getString(StringDecoder.decode("", ""));
            // When the field equals a marker, the name is built from the resolved version tag and
            // message joined by a separator.
            String serverName = object.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))
                    ? resolveValue(keyVersionTag) + StringDecoder.decode("", "") + resolveValue(keyMessage)
                    : object.getString(StringDecoder.decode("", ""));
            int rangeMax = object.getInt(StringDecoder.decode("", ""));
            int maxClients = object.getInt(StringDecoder.decode("", ""));
            int minSchedule = object.getInt(StringDecoder.decode("", ""));
            int maxSchedule = object.getInt(StringDecoder.decode("", ""));
            // These two values come from the same nested object.
            String timeStart = object.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            String timeEnd = object.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            boolean schedule1 = object.getBoolean(StringDecoder.decode("", ""));
            boolean schedule2 = object.getBoolean(StringDecoder.decode("", ""));
            String idleString = object.getString(StringDecoder.decode("", ""));
            int miscArg = object.getInt(StringDecoder.decode("", ""));
            int idleMax = object.getInt(StringDecoder.decode("", ""));

            // The argument order must match the template's fourteen placeholders; a mismatch
            // throws inside the try, and the method then returns conf.
            String formattedConf = String.format(StringDecoder.decode("", ""),
                    cloud,
                    customDetails,
                    serverName,
                    rangeMax,maxClients,minSchedule,maxSchedule,timeStart,timeEnd,schedule1,schedule2,idleString,miscArg,idleMax
            );
            return formattedConf;
        }catch(Exception e) {
            return conf;
        }
    }

    public void setCompressionOn(boolean state) {
        prefsEditor.putBoolean(keyCompressed, state).apply();
    }

    public String getSubtitle() {
        return prefs.getString(keySubtitle, StringDecoder.decode("", ""));
    }

    /**
     * Passes the stored session key, or the decrypted default, through OpenVPNClient.decodeKey;
     * the default is decrypted even when a key is stored.
     */
    public String getDecryptedKey() {
        try {
            return OpenVPNClient.decodeKey(prefs.getString(keySessionKey, Base64Util.decrypt(StringDecoder.decode("", ""),AppHelper.decodeHex(Base64Util.keyMaterial))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setBoolFlag(boolean state) {
        // The key is a fixed string rather than a SettingKeys constant.
        prefsEditor.putBoolean(StringDecoder.decode("", ""), state).apply();
    }

    /**
     * True when the stored version name equals a fixed value.
     */
    public boolean hasDefaultVersion() {
        return prefs.getString(keyVersionName, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * When nothing is stored, each call generates a new random UUID and does not save it, so the
     * result changes between calls until setRegistrationId writes a value.
     */
    public String getInstallId() {
        return AppHelper.encryptText(defaultPrefs.getString(keyRegistrationId, UUID.randomUUID().toString()));
    }

    public void setLabel(String label) {
        // Writes keyCertificate, read by getCertificate.
        prefsEditor.putString(keyCertificate, label).apply();
    }

    public boolean needsUpdate() {
        // Evaluated left to right with short-circuiting; isKeyValid, which can throw, runs only
        // when notifications are off and premium is set.
        return isNotifyOn() || !isPremium() || isKeyValid() || hasNoLabel();
    }


    public String getRawConfig() {
        return defaultPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Writes keySyncFlag, read by getSyncFlag.
     */
    public void setOnlineFlag(Boolean value) {
        defaultEditor.putBoolean(keySyncFlag, value).apply();
    }

    public String getSubtitleLabel() {
        return hasNoSubtitle() ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
    }

    /**
     * Descrambles the decoded value that setRemoteId stored.
     */
    public String getCustomKeyValue() {
        return AppHelper.descramble(
                AppHelper.decode(defaultPrefs.getString(keyRemoteId, "")));
    }

    public void setHiddenFlag(Boolean value) {
        // Writes keyOnboardingDone, read by getOnboardingDone.
        defaultEditor.putBoolean(keyOnboardingDone, value).apply();
    }

    /**
     * Same as getDecryptedKey, but for the key setTokenKey stores.
     */
    public String getDecryptedToken() {
        try{
            return OpenVPNClient.decodeKey(prefs.getString(keyTokenKey, Base64Util.decrypt(StringDecoder.decode("", ""),AppHelper.decodeHex(Base64Util.keyMaterial))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Descrambles the decoded value that setPingTarget stored.
     */
    public String getPingTargetValue() {
        return AppHelper.descramble(
                AppHelper.decode(defaultPrefs.getString(keyPingTarget, "")));
    }

    public void setNamespace(String secret) {
        // Writes keyLastVersion, which getLastVersion restores.
        defaultEditor.putString(keyLastVersion, secret).apply();
    }

    public boolean isDarkTheme() {
        return prefs.getBoolean(keyDarkTheme, false);
    }

    public boolean isLightTheme() {
        return prefs.getBoolean(keyLightTheme, false);
    }

    /**
     * The option pairs from here to setPayloadFragmentOption each read and write one boolean in
     * prefs under their own key, defaulting to false.
     */
    public boolean isAppOption() {
        return prefs.getBoolean(keyAppOption, false);
    }

    public void setAppOption(boolean state) {
        prefsEditor.putBoolean(keyAppOption, state).apply();
    }

    public boolean isBypassOption() {
        return prefs.getBoolean(keyBypassOption, false);
    }

    public void setBypassOption(boolean state) {
        prefsEditor.putBoolean(keyBypassOption, state).apply();
    }

    public boolean isIpv6Option() {
        return prefs.getBoolean(keyIpv6Option, false);
    }

    public void setIpv6Option(boolean state) {
        prefsEditor.putBoolean(keyIpv6Option, state).apply();
    }

    public boolean isDpiOption() {
        return prefs.getBoolean(keyDpiOption, false);
    }

    public void setDpiOption(boolean state) {
        prefsEditor.putBoolean(keyDpiOption, state).apply();
    }

    public boolean isDpi2Option() {
        return prefs.getBoolean(keyDpi2Option, false);
    }

    public void setDpi2Option(boolean state) {
        prefsEditor.putBoolean(keyDpi2Option, state).apply();
    }

    public boolean isDpi3Option() {
        return prefs.getBoolean(keyDpi3Option, false);
    }

    public void setDpi3Option(boolean state) {
        prefsEditor.putBoolean(keyDpi3Option, state).apply();
    }

    public boolean isPayloadFragmentOption() {
        return prefs.getBoolean(keyPayloadFragmentOption, false);
    }

    public void setPayloadFragmentOption(boolean state) {
        prefsEditor.putBoolean(keyPayloadFragmentOption, state).apply();
    }

    /**
     * The string pairs from here to setPavDelayStart each keep one value in prefs under their own
     * key, defaulting to empty.
     */
    public String getPrimaryField() {
        return prefs.getString(keyPrimaryField, "");
    }

    public void setPrimaryField(String value) {
        prefsEditor.putString(keyPrimaryField, value).apply();
    }

    public String getPavHsTwo() {
        return prefs.getString(keyPavHsTwo, "");
    }

    public void setPavHsTwo(String value) {
        prefsEditor.putString(keyPavHsTwo, value).apply();
    }

    public String getPavHsThree() {
        return prefs.getString(keyPavHsThree, "");
    }

    public void setPavHsThree(String value) {
        prefsEditor.putString(keyPavHsThree, value).apply();
    }

    public String getPavBricks() {
        return prefs.getString(keyPavBricks, "");
    }

    public void setPavBricks(String value) {
        prefsEditor.putString(keyPavBricks, value).apply();
    }

    public String getPavDelayStart() {
        return prefs.getString(keyPavDelayStart, "");
    }

    public void setPavDelayStart(String value) {
        prefsEditor.putString(keyPavDelayStart, value).apply();
    }

    /**
     * Int pairs in prefs that default to 0.
     */
    public int getPavFactor() {
        return prefs.getInt(keyPavFactor, 0);
    }

    public void setPavFactor(int value) {
        prefsEditor.putInt(keyPavFactor, value).apply();
    }

    public int getExtraField() {
        return prefs.getInt(keyExtraField, 0);
    }

    public void setExtraField(int value) {
        prefsEditor.putInt(keyExtraField, value).apply();
    }

    /** The two values advanceSettings keeps joined by its delimiter, split back into two. */
    public String[] getSecondaryAndHsOne() {
        // Limit 2 keeps any later delimiters inside the second part; an empty stored value splits
        // to one empty string, so two empty strings are returned.
        String[] parts = prefs.getString(keySecondaryAndHsOne, "").split(StringDecoder.decode("", ""), 2);
        return parts.length < 2 ? new String[]{parts[0], ""} : parts;
    }

    public void setSecondaryAndHsOne(String value) {
        // Stores the joined text exactly as given; getSecondaryAndHsOne splits it.
        prefsEditor.putString(keySecondaryAndHsOne, value).apply();
    }

    /** The tint of the forms' bars, boxes and check marks: the accent of the current theme. */
    public int getTintColor() {
        return getAccentColor();
    }
}
