/*
 * Mirrors changes in the app's default SharedPreferences into an MMKV store opened in
 * multi-process mode, so other processes read the same settings from MMKV. Nothing is copied until
 * registerPreferenceListener is called, and onCleared removes the listener when the view model is
 * destroyed. Each change arrives in onSharedPreferenceChanged. It chooses by key whether the value
 * is read as a boolean, a string or a string set, and with which default, then writes it to MMKV
 * under the same key. Keys not listed there are ignored.
 */
package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;

import app.pridevex.vpncore.satellitev2ray.PrideVexApplication;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PreferenceSyncViewModel extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Opens the MMKV store on the first getMmkv call rather than at construction, so a view model
     * that never syncs a key never opens it.
     */
    public final Lazy storeLazy;

    public PreferenceSyncViewModel(@NotNull Application app) {
        super(app);
        Intrinsics.checkNotNull(app, StringDecoder.decode("", ""));
        this.storeLazy = LazyKt.lazy(MmkvFactory.instance);
    }

    @Override
    public void onCleared() {
        // Undoes registerPreferenceListener, so no further changes are copied once the view model
        // is cleared.
        PrideVexApplication.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(this);
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        super.onCleared();
    }

    public final MMKV getMmkv() {
        return (MMKV) storeLazy.getValue();
    }

    /**
     * Until this runs, no preference change is copied; it pairs with onCleared, which unregisters
     * the same listener.
     */
    public final void registerPreferenceListener() {
        PrideVexApplication.getDefaultPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkNotNull(sharedPreferences, StringDecoder.decode("", ""));
        StringDecoder.decode("", "");

        // SharedPreferences can report a null key, for example after the preferences are cleared;
        // nothing is copied then.
        if (key == null) return;

        // keys that leave the switch through this label are copied as strings
        storeString: {
            // The hash code only narrows the candidates. Each case then compares the full key with
            // equals, because different strings can share a hash, and returns on a mismatch. A
            // case ends in one of three ways: break storeString copies the value as a string with
            // an empty-string default, a plain break copies it as a boolean defaulting to false,
            // and the rest encode the value themselves and return.
            switch (key.hashCode()) {
                case -1910065640:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -1909446324:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -1718014385:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                // This key is read as a boolean defaulting to true, unlike the plain-break keys
                // that default to false; an absent value is therefore stored as true.
                case -1717226734: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                    }
                    return;
                }
                case -1299698113:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                // Read as a string whose default is a decoded value, not the empty string used on
                // the storeString path.
                case -802623608:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                    return;
                case -783427457:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case -740927166:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -725812793:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -691948295:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -534189624:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                    return;
                case -473904161:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case -255866035:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 361622204:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case 535711524:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case 694952602:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 774988273:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 884186182:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case 1060325085:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1105294893:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1162431150: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                    }
                    return;
                }
                // The only key copied as a string set; an absent value is stored as an empty set.
                case 1202848693: {
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    MMKV mmkv = getMmkv();
                    if (mmkv != null) {
                        mmkv.encode(key, sharedPreferences.getStringSet(key, SetsKt.emptySet()));
                    }
                    return;
                }
                case 1214153284:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                case 1254054971:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1307046162:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1341101704:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break;
                case 1757397293:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                // A boolean defaulting to false, the same result a plain break would give.
                case 1791749558:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    getMmkv().encode(key, sharedPreferences.getBoolean(key, false));
                    return;
                // Same result as the storeString path: a string with an empty default.
                case 1974004137:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    getMmkv().encode(key, sharedPreferences.getString(key, ""));
                    return;
                case 2133055988:
                    if (!key.equals(StringDecoder.decode("", ""))) return;
                    break storeString;
                // A key whose hash matches no case is not synced.
                default:
                    return;
            }
            // keys that leave the switch normally are copied as booleans
            MMKV mmkv = getMmkv();
            if (mmkv != null) {
                mmkv.encode(key, sharedPreferences.getBoolean(key, false));
            }
            return;
        }
        // Reached only through break storeString; a missing value is written as the empty string.
        MMKV mmkv = getMmkv();
        if (mmkv != null) {
            mmkv.encode(key, sharedPreferences.getString(key, ""));
        }
    }
}
