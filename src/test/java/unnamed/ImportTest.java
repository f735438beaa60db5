/*
 * Imports configs and share links through ProfileImporter and then checks what ProfileStore holds,
 * along with the server list view model's reload, filtering and clearing, ProfileUtils' lookup by
 * remarks and its direct-rule check, and the command and process start of one core. All tests
 * share the store singleton, and they rely on its id list putting the newest profile first, so
 * get(0) right after an import is that import's id. remarksOf groups profiles by subscription id,
 * and the empty id stands for profiles that belong to no subscription.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.dto.SubscriptionItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

/** Imports into ProfileStore, the server list view model, ProfileUtils' lookups and the hysteria2 core's start. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /** A custom config (the core's JSON) with one vless outbound and the given routing rules. */
    static String config(String remarks, String server, int port, String rules) {
        // The JSON is built by plain concatenation, so remarks and server must contain no quotes.
        // The rules text goes verbatim into the rules array, and the first outbound carries the
        // server and port.
        return "{\"remarks\":\"" + remarks + "\",\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\""
                + server + "\",\"port\":" + port + ",\"users\":[{\"id\":\"" + ShareLinkTest.ID + "\"}]}]}},"
                + "{\"protocol\":\"freedom\"}],\"routing\":{\"rules\":[" + rules + "]}}";
    }

    static String config(String remarks, String server, int port) {
        return config(remarks, server, port, "");
    }

    /**
     * Walks every stored id in store order and keeps the remarks of the profiles whose
     * subscription id matches.
     */
    static List<String> remarksOf(String subscriptionId) {
        List<String> remarks = new ArrayList<>();
        for (String id : ProfileStore.instance.getAllProfileIds()) {
            ProfileItem profile = ProfileStore.instance.getProfile(id);
            if (profile.getSubscriptionId().equals(subscriptionId)) remarks.add(profile.getRemarks());
        }
        return remarks;
    }

    @Test
    public void importsLeaveTheirProfilesInTheStore() {
        ProfileImporter importer = ProfileImporter.instance;
        ProfileStore store = ProfileStore.instance;

        // a JSON array: one profile per element, each keeping its own element as raw config
        assertEquals(2, importer.importConfigs("[" + config("one", "a.example", 443) + "," + config("two", "b.example", 8443) + "]", "", false));
        assertEquals(Arrays.asList("two", "one"), remarksOf(""));
        String twoId = store.getAllProfileIds().get(0);
        assertEquals("8443", store.getProfile(twoId).getServerPort());
        JsonObject raw = JsonParser.parseString(store.getConfigJson(twoId)).getAsJsonObject();
        assertEquals("two", raw.get("remarks").getAsString());
        // toString on the JSON number yields "8443", so the port survives as a number in the raw
        // config.
        assertEquals("8443", raw.getAsJsonArray("outbounds").get(0).getAsJsonObject().getAsJsonObject("settings")
                .getAsJsonArray("vnext").get(0).getAsJsonObject().get("port").toString());

        // one JSON object
        String single = config("single", "c.example", 443);
        // A single object is stored unchanged, as the string equality on the next line shows.
        assertEquals(1, importer.importJsonOrWireGuard(single, "own"));
        assertEquals(single, store.getConfigJson(store.getAllProfileIds().get(0)));

        // a subscription, one config a line: its earlier profiles go, the others stay
        assertEquals(1, importer.importSubscription(config("old", "d.example", 443), "sub", false, "", false));
        // The second import of "sub" removes its earlier "old" profile, while the "own" profile
        // and the two unassigned ones are left alone.
        assertEquals(2, importer.importSubscription(config("s1", "e.example", 443) + "\n" + config("s2", "f.example", 443), "sub", false, "", false));
        assertEquals(Arrays.asList("s1", "s2"), remarksOf("sub"));
        assertEquals(Arrays.asList("single"), remarksOf("own"));
        assertEquals(2, remarksOf("").size());
    }

    @Test
    public void subscriptionFilterSkipsProfilesWhoseRemarksDoNotMatch() {
        // The filter is the regex "^keep": a skipped link returns -1 and an accepted one returns
        // 0, and the remark is taken from the URL fragment with %20 decoded to a space.
        ProfileStore.instance.setSubscriptionFilter("^keep");
        SubscriptionItem subscription = ProfileStore.instance.findSubscription("sub");
        assertEquals(-1, ProfileImporter.instance.importSingleConfig("trojan://p@t.example:443#drop%20me", "sub", subscription, null));
        assertEquals(0, ProfileImporter.instance.importSingleConfig("trojan://p@t.example:443#keep%20me", "sub", subscription, null));
        assertEquals(Arrays.asList("keep me"), remarksOf("sub"));
    }

    @Test
    public void serverListImportsReloadsFiltersAndClears() {
        // Starting the launcher activity must initialize both view models.
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        assertTrue(launcher.serverListViewModel.isInitialized());
        assertTrue(launcher.preferenceSyncViewModel.isInitialized());

        ServerListViewModel model = new ServerListViewModel((Application) RuntimeEnvironment.getApplication());
        model.subscriptionId = "a";
        // A JSON config imports and returns true, while a share link is refused and returns false;
        // each profile takes the subscription id set just before its import.
        assertTrue(model.importConfig(config("alpha one", "a.example", 443), "src", true));
        model.subscriptionId = "b";
        assertTrue(model.importConfig(config("beta", "b.example", 443), "src", true));
        assertFalse(model.importConfig("trojan://p@t.example:443#not-json", "src", true));
        assertEquals(config("beta", "b.example", 443), ProfileStore.instance.getConfigJson((String) model.profileIds.get(0)));

        model.subscriptionId = "";
        // With an empty subscription id the reload shows both servers, and filtering by "a" keeps
        // only the profile imported under that id.
        model.reloadServers();
        assertEquals(2, model.serverCache.size());
        model.subscriptionId = "a";
        model.filterServers();
        assertEquals(1, model.serverCache.size());
        assertEquals("alpha one", ((ServersCache) model.serverCache.get(0)).getProfile().getRemarks());
        model.subscriptionId = "";
        // With no subscription id set, the remarks filter "bet" alone selects "beta".
        model.remarksFilter = "bet";
        model.filterServers();
        assertEquals(1, model.serverCache.size());
        assertEquals("beta", ((ServersCache) model.serverCache.get(0)).getProfile().getRemarks());

        // Clearing empties both the cache and the store, so a reload afterwards finds nothing.
        model.clearAllServers();
        assertTrue(model.serverCache.isEmpty());
        assertTrue(ProfileStore.instance.getAllProfileIds().isEmpty());
        model.reloadServers();
        assertTrue(model.serverCache.isEmpty());
    }

    @Test
    public void profileUtilsFindsByRemarksAndDirectRules() {
        ProfileStore store = ProfileStore.instance;
        ProfileUtils utils = ProfileUtils.instance;
        // the tag and domain of a direct rule are hidden: the same decode call meets them
        String direct = StringDecoder.decode("", "");
        String rule = "{\"outboundTag\":\"" + direct + "\",\"domain\":[\"" + direct + "\"]}";
        // Three profiles are created: a custom one whose rule routes the same domain to the same
        // tag, a custom one with that tag but another domain, and a plain share-link profile.
        ProfileImporter.instance.importJsonOrWireGuard(config("with rule", "a.example", 443, rule), "");
        String customId = store.getAllProfileIds().get(0);
        ProfileImporter.instance.importJsonOrWireGuard(config("no rule", "b.example", 443,
                "{\"outboundTag\":\"" + direct + "\",\"domain\":[\"other.example\"]}"), "");
        String otherCustomId = store.getAllProfileIds().get(0);
        String plainId = store.saveProfile("", ShareLinkTest.importLink("trojan://p@t.example:443#plain"));

        assertEquals("a.example", utils.findProfileByRemarks("with rule").getServer());
        assertNull(utils.findProfileByRemarks("absent"));

        // Only the custom profile whose rule has the matching domain turns the check on, so both
        // the tag and the domain have to match.
        assertFalse(utils.hasDirectRoutingRule());
        store.selectServer(customId);
        assertTrue(utils.hasDirectRoutingRule());
        store.selectServer(otherCustomId);
        assertFalse(utils.hasDirectRoutingRule());

        store.selectServer(plainId);
        assertFalse(utils.hasDirectRoutingRule());
        RulesetItem ruleset = new RulesetItem(direct, Arrays.asList(direct), null, false);
        // Rulesets are stored as JSON text under KEY_RULESETS, so after setEnabled the array has
        // to be encoded again for the change to be seen; only the enabled ruleset turns the check
        // on.
        store.getMmkv().encode(ProfileStore.KEY_RULESETS, JsonUtils.instance.toJson(new RulesetItem[]{ruleset}));
        assertFalse(utils.hasDirectRoutingRule());
        ruleset.setEnabled(true);
        store.getMmkv().encode(ProfileStore.KEY_RULESETS, JsonUtils.instance.toJson(new RulesetItem[]{ruleset}));
        assertTrue(utils.hasDirectRoutingRule());
    }

    @Test
    public void hysteria2CoreConfigAndStart() throws Exception {
        ProfileItem profile = ShareLinkTest.importLink("hysteria2://pw@hy.example:443?sni=s#hy");
        JsonObject bean = JsonParser.parseString(JsonUtils.instance.toJson(Hysteria2Parser.INSTANCE.buildBean(profile, 10808))).getAsJsonObject();
        assertEquals("hy.example:443", bean.get("server").getAsString());
        assertEquals("pw", bean.get("auth").getAsString());
        assertEquals("127.0.0.1:10808", bean.getAsJsonObject("socks5").get("listen").getAsString());

        // the core binary is absent: the start fails and is handled, leaving no process
        Application app = RuntimeEnvironment.getApplication();
        List args = V2RayConfigHelper.INSTANCE.buildCommandArgs(app, new File(app.getCacheDir(), "h2.json"));
        // The fourth argument of the built command is the config file's absolute path.
        assertEquals(new File(app.getCacheDir(), "h2.json").getAbsolutePath(), args.get(3));
        CoreProcess core = new CoreProcess();
        core.startProcess(app, args);
        // The start failure is caught inside startProcess, which leaves process null and throws
        // nothing.
        assertNull(core.process);

        // a command that exists is started in the files dir and waited for
        core.startProcess(app, Arrays.asList("true"));
        assertEquals(0, core.process.waitFor());
    }
}
