/*
 * Persists profiles across several MMKV stores opened by id in multi-process mode. Each profile's
 * JSON is stored under its id, raw configs are kept in a second store under the same ids, and the
 * settings store holds the ordered id list as a JSON array together with the selection, rule sets,
 * filter and flags. saveProfile and clearSubscription keep the id list and the profile stores in
 * step. clearAllData runs clearProfiles first and then wipes the settings store.
 */
package unnamed;

import android.content.SharedPreferences;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.SubscriptionItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The MMKV-backed store of the profiles (by id, in list order), their raw configs, the subscription filter,
 * the rule sets, the selected profile and the settings.
 */
public final class ProfileStore {
    public static final ProfileStore instance = new ProfileStore();

    static final String SETTINGS_ID = StringDecoder.decode("", "");
    static final String KEY_SELECTED_SERVER = StringDecoder.decode("", "");
    static final String PROFILES_ID = "profiles";
    static final String RAW_CONFIGS_ID = "profileRawConfigs";
    static final String KEY_SERVER_LIST = "serverList";
    static final String KEY_RULESETS = "rulesets";
    static final String KEY_SUBSCRIPTION_FILTER = "subscriptionFilter";
    static final String KEY_UPDATE_MODE = "updateMode";
    static final String KEY_SOURCE_NAME = "sourceName";
    static final String KEY_ENABLED = "enabled";

    private static MMKV store(String id) {
        // Each call looks the store up by id, so no MMKV instance is cached in this class.
        return MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }

    /** The settings store. */
    public MMKV getMmkv() {
        return store(SETTINGS_ID);
    }

    /** The settings store, read as preferences. */
    public SharedPreferences getPreferences() {
        // MMKV implements SharedPreferences, so the settings store is returned as preferences
        // without any copying.
        return getMmkv();
    }

    /** The ids of the stored profiles in list order (a new list each call). */
    public List<String> getAllProfileIds() {
        String json = getMmkv().decodeString(KEY_SERVER_LIST);
        List<String> ids = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            // The list is stored as a JSON array: '["a1","b2"]' gives [a1, b2]. An absent or empty
            // value gives an empty list.
            ids.addAll(Arrays.asList(JsonUtils.instance.fromJson(json, String[].class)));
        }
        return ids;
    }

    private void saveProfileIds(List<String> ids) {
        // The whole list is rewritten on every change, so its order is exactly the order of the
        // list passed in.
        getMmkv().encode(KEY_SERVER_LIST, JsonUtils.instance.toJson(ids));
    }

    public ProfileItem getProfile(String guid) {
        if (guid == null || guid.isEmpty()) return null;
        String json = store(PROFILES_ID).decodeString(guid);
        // An id missing from the profile store returns null, just as an empty id does.
        if (json == null || json.isEmpty()) return null;
        return JsonUtils.instance.fromJson(json, ProfileItem.class);
    }

    /** Stores a profile under its id, or under a new id (put first in the list) when guid is empty; returns the id. */
    public String saveProfile(String guid, ProfileItem profile) {
        // A new id is a random UUID with its dashes removed, 32 hex characters.
        String key = guid == null || guid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : guid;
        store(PROFILES_ID).encode(key, JsonUtils.instance.toJson(profile));
        List<String> ids = getAllProfileIds();
        // An id already in the list keeps its place; any id not yet listed, new or given, goes to
        // the front.
        if (!ids.contains(key)) {
            ids.add(0, key);
            saveProfileIds(ids);
        }
        return key;
    }

    /** The raw config (the JSON of a custom profile) stored with a profile. */
    public String getConfigJson(String guid) {
        if (guid == null || guid.isEmpty()) return null;
        return store(RAW_CONFIGS_ID).decodeString(guid);
    }

    public void updateProfileContent(String guid, String content) {
        // The raw config goes to its own store, under the same id as the profile.
        store(RAW_CONFIGS_ID).encode(guid, content);
    }

    /** Removes every profile of a subscription. */
    public void clearSubscription(String subscriptionId) {
        List<String> ids = getAllProfileIds();
        List<String> kept = new ArrayList<>();
        for (String id : ids) {
            ProfileItem profile = getProfile(id);
            // Ids whose profile can no longer be read are kept in the list, because only profiles
            // found with a matching subscription id are removed.
            if (profile != null && Objects.equals(profile.getSubscriptionId(), subscriptionId)) {
                store(PROFILES_ID).removeValueForKey(id);
                // The raw config is removed together with the profile, so no orphaned entry is
                // left under that id.
                store(RAW_CONFIGS_ID).removeValueForKey(id);
            } else {
                kept.add(id);
            }
        }
        // The filtered list is saved even when nothing was removed.
        saveProfileIds(kept);
    }

    /** The subscription being imported, with the filter set for its import. */
    public SubscriptionItem findSubscription(String subscriptionId) {
        if (subscriptionId == null || subscriptionId.isEmpty()) return null;
        // The id is only checked for emptiness; any non-empty id gets an item built from the one
        // stored filter.
        return new SubscriptionItem(getMmkv().decodeString(KEY_SUBSCRIPTION_FILTER));
    }

    public void selectServer(String guid) {
        getMmkv().encode(KEY_SELECTED_SERVER, guid);
    }

    public String getSelectedKey() {
        return getMmkv().decodeString(KEY_SELECTED_SERVER);
    }

    /** The stored rule sets, or null if there are none. */
    public List<RulesetItem> getRulesets() {
        String json = getMmkv().decodeString(KEY_RULESETS);
        if (json == null || json.isEmpty()) return null;
        // The array is copied into an ArrayList so callers can add to or remove from the result.
        return new ArrayList<>(Arrays.asList(JsonUtils.instance.fromJson(json, RulesetItem[].class)));
    }

    public void setSubscriptionFilter(String filter) {
        getMmkv().encode(KEY_SUBSCRIPTION_FILTER, filter);
    }

    public void setUpdateMode(boolean updateMode) {
        getMmkv().encode(KEY_UPDATE_MODE, updateMode);
    }

    public void setSourceName(String sourceName) {
        getMmkv().encode(KEY_SOURCE_NAME, sourceName);
    }

    public void setEnabled(boolean enabled) {
        getMmkv().encode(KEY_ENABLED, enabled);
    }

    /** Removes every profile and its raw config. */
    public void clearProfiles() {
        // Both profile stores are wiped and the id list is dropped, but the selected-server key
        // remains in the settings.
        store(PROFILES_ID).clearAll();
        store(RAW_CONFIGS_ID).clearAll();
        getMmkv().removeValueForKey(KEY_SERVER_LIST);
    }

    /** Removes the profiles and the settings. */
    public void clearAllData() {
        clearProfiles();
        // Clearing the settings store also removes the selection and every setting. The id list
        // key removed above lives in this store too.
        getMmkv().clearAll();
    }
}
