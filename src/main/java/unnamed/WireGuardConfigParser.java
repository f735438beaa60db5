/*
 * Builds a WIREGUARD ProfileItem from either a share link or an INI text. parse reads the host,
 * port, user info as the secret key and the query keys publickey and address through URI.
 * parseWireGuardConfig scans the text line by line into an interface map and a peer map, then
 * splits the endpoint into host and port. Both return null when a required part is missing.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;

/** Parses a wireguard:// link (the private key as user info, the peer's options in the query) and a WireGuard INI file. */
public final class WireGuardConfigParser extends ShareLinkParser {
    public static final WireGuardConfigParser INSTANCE = new WireGuardConfigParser();

    public final ProfileItem parse(String link) throws URISyntaxException {
        Utils utils = Utils.INSTANCE;
        URI uri = new URI(utils.escapeForUri(link));
        // A link is rejected unless it has a host, a port above 0 and user info, which becomes the
        // secret key.
        if (_ExtKt.getIdnHost(uri).length() == 0 || uri.getPort() <= 0 || uri.getUserInfo() == null) return null;
        ProfileItem config = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        String fragment = uri.getFragment();
        config.setRemarks(utils.urlDecode(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setSecretKey(uri.getUserInfo());
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            Map<String, String> query = parseQueryParams(uri);
            // The query keys are case-sensitive: only lowercase "publickey" and "address" are
            // read.
            config.setPublicKey(query.get("publickey"));
            config.setLocalAddress(query.get("address"));
        }
        return config;
    }

    /** A profile from the [Interface] and [Peer] sections of a WireGuard file, or null if a key or the endpoint is missing. */
    public final ProfileItem parseWireGuardConfig(String text) {
        Map<String, String> iface = new HashMap<>();
        Map<String, String> peer = new HashMap<>();
        Map<String, String> section = null;
        // Any line ending is handled, and the order of lines decides which section a key belongs
        // to.
        for (String raw : StringsKt.lines(text)) {
            String line = raw.trim();
            // Blank lines and lines starting with "#" are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                // Headers match case-insensitively; any other section sets section to null, so its
                // keys are ignored until a known header returns.
                section = line.equalsIgnoreCase("[Interface]") ? iface : line.equalsIgnoreCase("[Peer]") ? peer : null;
                continue;
            }
            int eq = line.indexOf('=');
            // Lines before the first header, and lines with no key before "=", are dropped.
            if (section != null && eq > 0) {
                // The split is at the first "=", so a Base64 key such as "PrivateKey = abc=" keeps
                // its padding: key "privatekey", value "abc=". A repeated key, or a second [Peer]
                // section, overwrites the earlier value.
                section.put(line.substring(0, eq).trim().toLowerCase(Locale.ROOT), line.substring(eq + 1).trim());
            }
        }
        String endpoint = peer.get("endpoint");
        int portSep = endpoint == null ? -1 : endpoint.lastIndexOf(':');
        // A private key, a peer public key and an endpoint with a host before its last colon are
        // all required.
        if (iface.get("privatekey") == null || peer.get("publickey") == null || portSep <= 0) return null;
        // A non-numeric port parses to -1 and is rejected.
        int port = Utils.INSTANCE.parseInt(endpoint.substring(portSep + 1), -1);
        if (port <= 0) return null;

        ProfileItem config = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        // The file carries no name, so the remark is the import time in epoch milliseconds.
        config.setRemarks(String.valueOf(System.currentTimeMillis()));
        // Endpoint "[2001:db8::1]:51820" gives server "2001:db8::1" and port 51820.
        config.setServer(endpoint.substring(0, portSep).replace("[", "").replace("]", ""));
        config.setServerPort(String.valueOf(port));
        config.setSecretKey(iface.get("privatekey"));
        // Address is optional; if it is absent, the local address is null.
        config.setLocalAddress(iface.get("address"));
        config.setPublicKey(peer.get("publickey"));
        return config;
    }
}
