/*
 * Read-only helpers over the shared profile store. They cover two port lookups that parse a stored
 * string against a decoded numeric default, and a search for a profile by its remarks. A further
 * check tests whether the selected profile's routing sends certain decoded domain or IP entries to
 * a decoded outbound tag. Every method goes through ProfileStore.instance and changes nothing.
 */
package unnamed;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileUtils {

    public static final ProfileUtils instance = new ProfileUtils();

    /**
     * Reads the port as a string from the store's MMKV instance. A null instance gives null, which
     * goes to Utils.parseInt with a default parsed from a decoded string. That Integer.parseInt
     * call runs every time, and it throws NumberFormatException if the decoded text is not
     * numeric.
     */
    public final int getCachedPort() {
        ProfileStore profileStore = ProfileStore.instance;
        MMKV mmkv = profileStore.getMmkv();
        String portString = mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null;
        return Utils.INSTANCE.parseInt(portString, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Scans every profile id in store order and returns the first profile whose remarks equal the
     * argument. Ids with no stored profile are skipped, and a null argument or no match gives
     * null.
     */
    public final ProfileItem findProfileByRemarks(String remarks) {
        if (remarks == null)
            return null;
        ProfileStore profileStore = ProfileStore.instance;
        List<String> keyList = (List<String>) profileStore.getAllProfileIds();
        for (String key : keyList) {
            ProfileStore store = ProfileStore.instance;
            ProfileItem profile = store.getProfile(key);
            if (profile != null && Intrinsics.areEqual(profile.getRemarks(), remarks)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Works like getCachedPort: reads an MMKV string and parses it against a decoded default.
     */
    public final int getStoredHttpPort() {
        ProfileStore profileStore = ProfileStore.instance;
        MMKV mmkv = profileStore.getMmkv();
        String portString = mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null;
        return Utils.INSTANCE.parseInt(portString, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Returns false when no profile is selected or the selected key has no profile. Custom
     * profiles are judged by the routing rules in their own stored JSON config; all other types
     * use the global ruleset list, where only enabled entries count.
     */
    public final boolean hasDirectRoutingRule() {
        ProfileStore profileStore = ProfileStore.instance;
        String profileKey = profileStore.getSelectedKey();
        boolean matched = false;
        if (profileKey == null) return false;
        ProfileStore store = ProfileStore.instance;
        ProfileItem profile = store.getProfile(profileKey);
        if (profile == null) return false;

        if (profile.getConfigType() == EConfigType.CUSTOM) {
            ProfileStore store1 = ProfileStore.instance;
            String configString = store1.getConfigJson(profileKey);
            if (configString == null) return false;
            JsonUtils jsonUtils = JsonUtils.instance;
            V2rayConfig config = (V2rayConfig) jsonUtils.fromJson(configString, V2rayConfig.class);

            // Keeps only the rules whose outbound tag equals a decoded tag. A kept rule matches if
            // its domain list or its IP list contains a decoded entry, and the first match ends
            // the search.
            Iterable iterable = config.getRouting().getRules();
            Collection destination = new ArrayList();
            for (Object element : iterable) {
                V2rayConfig.RoutingBean.RulesBean it = (V2rayConfig.RoutingBean.RulesBean) element;
                if (Intrinsics.areEqual(it.getOutboundTag(), StringDecoder.decode("", ""))) {
                    destination.add(element);
                }
            }
            Collection directRules = (List) destination;
            if (!directRules.isEmpty()) {
                Iterator iterator = directRules.iterator();
                while (iterator.hasNext()) {
                    V2rayConfig.RoutingBean.RulesBean rule = (V2rayConfig.RoutingBean.RulesBean) iterator.next();

                    if (((rule.getDomain() == null) || !rule.getDomain().contains(StringDecoder.decode("", ""))) && ((rule.getIp() == null) || !rule.getIp().contains(StringDecoder.decode("", ""))))
                        continue;
                    else {
                        matched = true;
                        break;
                    }
                }

            }
            return matched;
        }
        ProfileStore ruleStore = ProfileStore.instance;
        List<RulesetItem> rulesetList = ruleStore.getRulesets();
        // With no ruleset list, no rule can match.
        if (rulesetList == null) return false;

        Iterable iterable = rulesetList;
        Collection destination = new ArrayList();
        for (Object element : iterable) {
            RulesetItem it = (RulesetItem) element;
            if (it.getEnabled() && Intrinsics.areEqual(it.getOutboundTag(), StringDecoder.decode("", "")))
                destination.add(element);
        }
        // An empty filtered list returns false at once. The loop mirrors the custom-config one, so
        // an enabled entry with the right tag but null domain and IP lists is skipped.
        Collection directRunlesetList = (List) destination;
        if (directRunlesetList.isEmpty()) return false;

        Iterator iterator = directRunlesetList.iterator();
        while (iterator.hasNext()) {
            RulesetItem it = (RulesetItem) iterator.next();

            if (((it.getDomain() == null) || !it.getDomain().contains(StringDecoder.decode("", ""))) && ((it.getIp() == null) || !it.getIp().contains(StringDecoder.decode("", ""))))
                continue;
            else {
                matched = true;
                break;
            }
        }

        return matched;
    }
}
