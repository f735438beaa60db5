package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/** Parses a hysteria2:// link, and builds the hysteria2 core's config for a profile. */
public final class Hysteria2Parser extends ShareLinkParser {
    public static final Hysteria2Parser INSTANCE = new Hysteria2Parser();

    /** The profile of a link (the password as user info, TLS and obfuscation options in the query), or null without host and port. */
    public final ProfileItem parse(String link) throws URISyntaxException {
        Utils utils = Utils.INSTANCE;
        URI uri = new URI(utils.escapeForUri(link));
        // URI reports a missing port as -1, so a link with no port or with an empty host yields
        // null instead of a half-filled profile.
        if (_ExtKt.getIdnHost(uri).length() == 0 || uri.getPort() <= 0) return null;
        ProfileItem config = ProfileItem.Companion.create(EConfigType.HYSTERIA2);
        String fragment = uri.getFragment();
        // A link with no fragment gets an empty remark rather than null.
        config.setRemarks(utils.urlDecode(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        // Without user info the password stays null.
        config.setPassword(uri.getUserInfo());
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            Map<String, String> query = parseQueryParams(uri);
            config.setSni(query.get(StringDecoder.decode("", "")));
            // A missing parameter compares as not equal, so insecure is set true only for the
            // exact expected value.
            config.setInsecure(StringDecoder.decode("", "").equals(query.get("insecure")));
            config.setObfsPassword(query.get("obfs-password"));
        }
        return config;
    }

    /** The core's config: the profile's server and password, with a SOCKS listener on the given local port. */
    public final Hysteria2Bean buildBean(ProfileItem profile, int socksPort) {
        String server = profile.getServer();
        if (server == null || server.isEmpty()) return null;
        // A host that contains a colon is taken as IPv6 and bracketed so the port can be appended:
        // "2001:db8::1" with port 443 gives "[2001:db8::1]:443".
        String address = server.indexOf(':') >= 0 ? "[" + server + "]" : server;
        String obfsPassword = profile.getObfsPassword();
        Hysteria2Bean.ObfsBean obfs = obfsPassword == null || obfsPassword.isEmpty() ? null
                : new Hysteria2Bean.ObfsBean("salamander", new Hysteria2Bean.ObfsBean.SalamanderBean(obfsPassword));
        String sni = profile.getSni();
        return new Hysteria2Bean(
                address + ":" + profile.getServerPort(),
                profile.getPassword(),
                obfs,
                new Hysteria2Bean.Socks5Bean("127.0.0.1:" + socksPort),
                new Hysteria2Bean.TlsBean(sni == null || sni.isEmpty() ? server : sni, Boolean.TRUE.equals(profile.getInsecure())));
    }
}
