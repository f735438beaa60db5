/*
 * Checks both directions of profile handling against fixed sample links. importLink runs one link
 * through ProfileImporter.importSingleConfig, which stores a profile, and then reads that profile
 * back from ProfileStore. The first two tests compare stored fields with the parts of each link,
 * or expect error codes and no stored profile for bad input. The WireGuard test parses config-file
 * text directly. The last test turns imported or hand-built profiles into outbounds and checks
 * them as JSON through json.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/** Share links of each kind become profiles through the importer, and profiles become the core's outbounds. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    static final String ID = "11111111-2222-3333-4444-555555555555";
    /**
     * Base64 JSON form of a vmess link. ps is the remarks, add the server, id the password and net
     * the transport. path becomes the gRPC serviceName and host the authority, and type "multi"
     * turns on gRPC multiMode in the outbound, as the tests below check.
     */
    static final String VMESS_JSON = "{\"v\":\"2\",\"ps\":\"vm json\",\"add\":\"vm.example\",\"port\":\"443\",\"id\":\"" + ID
            + "\",\"net\":\"grpc\",\"type\":\"multi\",\"host\":\"auth.example\",\"path\":\"svc\",\"tls\":\"" + StringDecoder.decode("", "") + "\","
            + "\"sni\":\"sni.example\",\"alpn\":\"h2\",\"fp\":\"chrome\"}";

    /**
     * Standard, padded Base64 of the UTF-8 bytes. Callers strip the padding themselves where a
     * link needs it, as the ss case does.
     */
    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Imports one link as the importer does for each line, and returns the profile it stored. */
    static ProfileItem importLink(String link) {
        // Success is result 0, and the link is the failure message. Reading index 0 relies on the
        // newest stored profile coming first in getAllProfileIds, since one test imports several
        // links in a row.
        assertEquals(link, 0, ProfileImporter.instance.importSingleConfig(link, "", null, null));
        return ProfileStore.instance.getProfile(ProfileStore.instance.getAllProfileIds().get(0));
    }

    /**
     * The port is compared as a string, the form the profile keeps it in.
     */
    static void assertServer(ProfileItem profile, EConfigType type, String remarks, String server, String port) {
        assertEquals(type, profile.getConfigType());
        assertEquals(remarks, profile.getRemarks());
        assertEquals(server, profile.getServer());
        assertEquals(port, profile.getServerPort());
    }

    @Test
    public void eachKindOfLinkBecomesAProfile() throws Exception {
        ProfileItem vmess = importLink("vmess://" + b64(VMESS_JSON));
        assertServer(vmess, EConfigType.VMESS, "vm json", "vm.example", "443");
        assertEquals(ID, vmess.getPassword());
        assertEquals("grpc", vmess.getNetwork());
        assertEquals("svc", vmess.getServiceName());
        assertEquals("auth.example", vmess.getAuthority());
        assertEquals(StringDecoder.decode("", ""), vmess.getSecurity());
        assertEquals("sni.example", vmess.getSni());

        // Query form of vmess: the id is the userinfo and the server and port follow the '@'. The
        // fragment is URL-decoded, so "vm%20query" becomes the remarks "vm query".
        ProfileItem vmessQuery = importLink("vmess://" + ID + "@q.example:8443?type=ws&security=tls#vm%20query");
        assertServer(vmessQuery, EConfigType.VMESS, "vm query", "q.example", "8443");
        assertEquals(ID, vmessQuery.getPassword());

        ProfileItem vless = importLink("vless://" + ID + "@vl.example:443?encryption=none&security=reality#vl");
        assertServer(vless, EConfigType.VLESS, "vl", "vl.example", "443");
        assertEquals(ID, vless.getPassword());

        ProfileItem trojan = importLink("trojan://secret@tr.example:443#tr");
        assertServer(trojan, EConfigType.TROJAN, "tr", "tr.example", "443");
        assertEquals("secret", trojan.getPassword());
        // The link has no type parameter, so the network is expected to default to "tcp".
        assertEquals("tcp", trojan.getNetwork());

        // The socks userinfo is Base64 of "user:pass". Only the server fields are checked here.
        assertServer(importLink("socks://" + b64("user:pass") + "@so.example:1080#so"), EConfigType.SOCKS, "so", "so.example", "1080");

        // Base64 of the 14-byte "aes-256-gcm:pw" ends in one '='. Stripping it means the importer
        // must accept unpadded userinfo, which it then splits at the ':' into method and password.
        ProfileItem ss = importLink("ss://" + b64("aes-256-gcm:pw").replace("=", "") + "@ss.example:8388#ss");
        assertServer(ss, EConfigType.SHADOWSOCKS, "ss", "ss.example", "8388");
        assertEquals("aes-256-gcm", ss.getMethod());
        assertEquals("pw", ss.getPassword());
        // In the older form, method, password, server and port all sit inside one Base64 block.
        // The password "p@ss" holds an '@', so the host is expected to begin after the last '@'.
        ProfileItem oldSs = importLink("ss://" + b64("chacha20-ietf-poly1305:p@ss@old.example:8389") + "#old");
        assertServer(oldSs, EConfigType.SHADOWSOCKS, "old", "old.example", "8389");
        assertEquals("p@ss", oldSs.getPassword());

        ProfileItem wg = importLink("wireguard://cHJpdmtleQ@wg.example:51820?publickey=cHVi#wg");
        assertServer(wg, EConfigType.WIREGUARD, "wg", "wg.example", "51820");
        // The key is stored exactly as it appears in the userinfo, not decoded.
        assertEquals("cHJpdmtleQ", wg.getSecretKey());

        ProfileItem hy2 = importLink("hysteria2://pw@hy.example:443?sni=s#hy");
        assertServer(hy2, EConfigType.HYSTERIA2, "hy", "hy.example", "443");
        assertEquals("pw", hy2.getPassword());

        // A whole JSON config, not a link, goes straight to the parser. The test expects remarks,
        // server and port from the config, with the int 8443 turned into "8443", and the password
        // ID.
        ProfileItem custom = ProfileParser.instance.parseProfile(ImportTest.config("custom", "cu.example", 8443));
        assertServer(custom, EConfigType.CUSTOM, "custom", "cu.example", "8443");
        assertEquals(ID, custom.getPassword());
    }

    @Test
    public void malformedLinksEndAsTheCodeSays() throws Exception {
        ProfileImporter importer = ProfileImporter.instance;
        assertEquals(ImportResult.emptyError, importer.importSingleConfig("", "", null, null));
        // Each bad link below is expected to fail as a parse error: text that is not Base64, a
        // socks link with no port, a vless link with no query, an ss link with no '@' part, and an
        // unknown scheme.
        assertEquals(ImportResult.parseError, importer.importSingleConfig("vmess://!!!", "", null, null));
        assertEquals(ImportResult.parseError, importer.importSingleConfig("socks://so.example#no-port", "", null, null));
        assertEquals(ImportResult.parseError, importer.importSingleConfig("vless://" + ID + "@vl.example:443#no-query", "", null, null));
        assertEquals(ImportResult.parseError, importer.importSingleConfig("ss://bm90LWJhc2U2NA", "", null, null));
        assertEquals(ImportResult.parseError, importer.importSingleConfig("http://x.example", "", null, null));
        // A host with an unclosed bracket is checked against the literal result -1.
        assertEquals(-1, importer.importSingleConfig("vless://a@[bad:1?x=1", "", null, null));
        // Confirms that none of the failures above left a profile behind. This needs the store to
        // start the test empty.
        assertTrue(ProfileStore.instance.getAllProfileIds().isEmpty());

        // a custom config without a proxy outbound keeps no port (not the text "null")
        assertNull(ProfileParser.instance.parseProfile("{\"remarks\":\"none\"}").getServerPort());
    }

    @Test
    public void wireGuardFileBecomesAProfile() {
        // An IPv6 Endpoint in brackets must come out as the bare address "2001:db8::1", with the
        // port after "]:" split off.
        ProfileItem wg = WireGuardConfigParser.INSTANCE.parseWireGuardConfig(
                "[Interface]\nPrivateKey = cHJpdg==\nAddress = 10.0.0.2/32\n\n[Peer]\nPublicKey = cHVi\nEndpoint = [2001:db8::1]:51820\n");
        // Remarks are compared with themselves, so only type, server and port are pinned here.
        assertServer(wg, EConfigType.WIREGUARD, wg.getRemarks(), "2001:db8::1", "51820");
        // The keys keep their '=' padding, so the file's values are stored verbatim.
        assertEquals("cHJpdg==", wg.getSecretKey());
        assertEquals("cHVi", wg.getPublicKey());
        assertEquals("10.0.0.2/32", wg.getLocalAddress());
        // Text with no [Peer] section, and so no endpoint, is expected to give null instead of a
        // profile.
        assertNull(WireGuardConfigParser.INSTANCE.parseWireGuardConfig("[Interface]\nPrivateKey = cHJpdg==\n"));
    }

    /**
     * Serialises the outbound with the app's own JsonUtils and parses it again. Assertions then
     * walk the JSON text the app produces, under the serialised field names.
     */
    static JsonObject json(Object outbound) {
        return JsonParser.parseString(JsonUtils.instance.toJson(outbound)).getAsJsonObject();
    }

    @Test
    public void profilesBecomeOutbounds() {
        JsonObject vmess = json(VmessFormatter.INSTANCE.buildOutbound(importLink("vmess://" + b64(VMESS_JSON))));
        assertEquals("vmess", vmess.get("protocol").getAsString());
        JsonObject vnext = vmess.getAsJsonObject("settings").getAsJsonArray("vnext").get(0).getAsJsonObject();
        assertEquals("vm.example", vnext.get("address").getAsString());
        // The profile keeps the port as the string "443", but the outbound must carry it as a JSON
        // number.
        assertEquals(443, vnext.get("port").getAsInt());
        assertEquals(ID, vnext.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        JsonObject stream = vmess.getAsJsonObject("streamSettings");
        assertEquals("grpc", stream.get("network").getAsString());
        assertEquals("svc", stream.getAsJsonObject("grpcSettings").get("serviceName").getAsString());
        // The "multi" type in VMESS_JSON is what sets multiMode to true.
        assertTrue(stream.getAsJsonObject("grpcSettings").get("multiMode").getAsBoolean());
        assertEquals("sni.example", stream.getAsJsonObject("tlsSettings").get("serverName").getAsString());
        // The single alpn value "h2" becomes a one-element array.
        assertEquals("h2", stream.getAsJsonObject("tlsSettings").getAsJsonArray("alpn").get(0).getAsString());

        // a ws profile keeps its path and its host as the Host header
        ProfileItem wsProfile = importLink("vmess://" + b64(VMESS_JSON.replace("\"grpc\"", "\"ws\"").replace("\"svc\"", "\"/ray\"")));
        stream = json(VmessFormatter.INSTANCE.buildOutbound(wsProfile)).getAsJsonObject("streamSettings");
        assertEquals("ws", stream.get("network").getAsString());
        assertEquals("/ray", stream.getAsJsonObject("wsSettings").get("path").getAsString());
        assertEquals("auth.example", stream.getAsJsonObject("wsSettings").getAsJsonObject("headers").get("Host").getAsString());

        // This VLESS profile is built by hand to reach fields a short link does not set: xhttp
        // mode and extra, publicKey and shortId.
        ProfileItem vlessProfile = ProfileItem.Companion.create(EConfigType.VLESS);
        vlessProfile.setServer("vl.example");
        vlessProfile.setServerPort("443");
        vlessProfile.setPassword(ID);
        vlessProfile.setMethod("none");
        vlessProfile.setNetwork("splithttp");
        vlessProfile.setHost("cdn.example");
        vlessProfile.setXhttpMode("auto");
        vlessProfile.setXhttpExtra("{\"noGRPCHeader\":true}");
        vlessProfile.setSecurity(StringDecoder.decode("", ""));
        vlessProfile.setPublicKey("pk");
        vlessProfile.setShortId("ab");
        JsonObject vless = json(VlessFormatter.INSTANCE.buildOutbound(vlessProfile));
        // The profile's method "none" is emitted as the user's encryption.
        assertEquals("none", vless.getAsJsonObject("settings").getAsJsonArray("vnext").get(0).getAsJsonObject()
                .getAsJsonArray("users").get(0).getAsJsonObject().get("encryption").getAsString());
        stream = vless.getAsJsonObject("streamSettings");
        // The profile's network "splithttp" is expected under the name "xhttp".
        assertEquals("xhttp", stream.get("network").getAsString());
        assertEquals("auto", stream.getAsJsonObject("xhttpSettings").get("mode").getAsString());
        // The xhttpExtra string is parsed into a JSON object rather than copied as text.
        assertTrue(stream.getAsJsonObject("xhttpSettings").getAsJsonObject("extra").get("noGRPCHeader").getAsBoolean());
        // an empty SNI falls back to the transport's host
        assertEquals("cdn.example", stream.getAsJsonObject("tlsSettings").get("serverName").getAsString());
        assertEquals("pk", stream.getAsJsonObject("tlsSettings").get("publicKey").getAsString());

        // Trojan outbounds come from TrojanUriParser.buildOutbound and put address and password in
        // settings.servers[0].
        JsonObject trojan = json(TrojanUriParser.instance.buildOutbound(importLink("trojan://secret@tr.example:443#tr")));
        JsonObject server = trojan.getAsJsonObject("settings").getAsJsonArray("servers").get(0).getAsJsonObject();
        assertEquals("tr.example", server.get("address").getAsString());
        assertEquals("secret", server.get("password").getAsString());
        // The "tcp" network defaulted at import carries into streamSettings.
        assertEquals("tcp", trojan.getAsJsonObject("streamSettings").get("network").getAsString());

        ProfileItem socksProfile = importLink("socks://" + b64("user:pass") + "@so.example:1080#so");
        // The credentials are set on the profile just before building. The checks below therefore
        // cover only how toOutboundBean maps username and password into users[0].
        socksProfile.setUsername("user");
        socksProfile.setPassword("pass");
        // This outbound is checked as the OutboundBean object itself, so port is an int field and
        // users is a typed list.
        V2rayConfig.OutboundBean socks = SocksConfigParser.INSTANCE.toOutboundBean(socksProfile);
        V2rayConfig.OutboundBean.OutSettingsBean.ServersBean socksServer = socks.getSettings().getServers().get(0);
        assertEquals(1080, socksServer.getPort());
        List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean> users = socksServer.getUsers();
        assertNotNull(users);
        assertEquals("user", users.get(0).getUser());
        assertEquals("pass", users.get(0).getPass());
    }
}
