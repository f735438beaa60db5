/*
 * Converts between Trojan share links and the app's profile and outbound objects. parseTrojanUri
 * reads the host, port, password and remarks from the URI. When the link has no query it applies
 * plain TCP defaults; otherwise it passes the query map to the stream-settings logic inherited
 * from ShareLinkParser. buildOutbound works the other way: it fills the first server of a new
 * Trojan outbound from a profile, then sets the transport and TLS settings, using the value
 * returned by the transport step as SNI when the profile has none.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrojanUriParser extends ShareLinkParser {
    public static final TrojanUriParser instance = new TrojanUriParser();

    public final ProfileItem parseTrojanUri(String uri) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(uri, StringDecoder.decode("", ""));
        // The stored preference is the default for skipping certificate checks and is passed on in
        // both branches below.
        boolean defaultInsecure = ProfileStore.instance.getPreferences().getBoolean(
                StringDecoder.decode("", ""),
                false
        );
        ProfileItem config = ProfileItem.Companion.create(EConfigType.TROJAN);
        String normalizedUri = Utils.INSTANCE.escapeForUri(uri);
        // A malformed link makes the URI constructor throw URISyntaxException, which goes straight
        // to the caller.
        URI parsedUri = new URI(normalizedUri);
        // The fragment carries the display name, so a link without one gets empty remarks.
        String fragment = parsedUri.getFragment();
        if (fragment == null) fragment = "";
        config.setRemarks(Utils.INSTANCE.urlDecode(fragment));
        config.setServer(_ExtKt.getIdnHost(parsedUri));
        // getPort returns -1 when the link has no port, which is then stored as the string "-1".
        config.setServerPort(String.valueOf(parsedUri.getPort()));
        config.setPassword(parsedUri.getUserInfo());
        String rawQuery = parsedUri.getRawQuery();
        // Example: a link with no query, or with an empty one, becomes plain TCP with the default
        // security value.
        if (rawQuery == null || rawQuery.length() == 0) {
            config.setNetwork(NetworkType.TCP.getType());
            config.setSecurity(StringDecoder.decode("", ""));
            config.setInsecure(defaultInsecure);
        } else {
            Map queryParams = parseQueryParams(parsedUri);
            applyStreamSettings(config, queryParams, defaultInsecure);
            // When the query has no security key, a fixed default is used instead.
            String security = (String) queryParams.get(StringDecoder.decode("", ""));
            if (security == null) security = StringDecoder.decode("", "");
            config.setSecurity(security);
        }
        return config;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem profile) {
        Intrinsics.checkNotNullParameter(profile, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outbound = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
        // The created outbound may be null, so every later step checks it again.
        if (outbound != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outbound.getSettings();
            if ((settings != null ? settings.getServers() : null) != null) {
                V2rayConfig.OutboundBean.OutSettingsBean settings2 = outbound.getSettings();
                List servers = settings2 != null ? settings2.getServers() : null;
                // first throws NoSuchElementException on an empty server list; only a null list is
                // ruled out above.
                V2rayConfig.OutboundBean.OutSettingsBean.ServersBean server = (V2rayConfig.OutboundBean.OutSettingsBean.ServersBean) CollectionsKt.first(servers);
                if (server != null) {
                    server.setAddress(profile.getServer() != null ? profile.getServer() : "");
                    // parseInt throws NumberFormatException when the port is missing and becomes
                    // an empty string; a port stored as "-1" gives -1.
                    server.setPort(Integer.parseInt(profile.getServerPort() != null ? profile.getServerPort() : ""));
                    server.setPassword(profile.getPassword());
                    server.setFlow(profile.getFlow());
                }
            }
        }
        String sni = null;
        if (outbound != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = outbound.getStreamSettings();
            if (streamSettings != null) {
                String network = profile.getNetwork();
                if (network == null) network = "";
                // The transport step returns a value that the TLS step below uses as its SNI
                // fallback.
                sni = streamSettings.populateTransportSettings(
                        network,
                        profile.getHeaderType(),
                        profile.getHost(),
                        profile.getPath(),
                        profile.getSeed(),
                        profile.getQuicSecurity(),
                        profile.getQuicKey(),
                        profile.getMode(),
                        profile.getServiceName(),
                        profile.getAuthority()
                );
            }
        }
        if (outbound != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings2 = outbound.getStreamSettings();
            if (streamSettings2 != null) {
                String security = profile.getSecurity();
                if (security == null) security = "";
                // Only an explicit TRUE counts; null or FALSE both give false.
                boolean insecure = Intrinsics.areEqual(profile.getInsecure(), Boolean.TRUE);
                CharSequence profileSni = profile.getSni();
                // Example: a profile SNI of "" falls back to the transport value, while "x" is
                // kept as it is.
                String sniFinal = (profileSni != null && profileSni.length() != 0) ? profile.getSni() : sni;
                streamSettings2.populateTlsSettings(
                        security,
                        insecure,
                        sniFinal,
                        profile.getFingerPrint(),
                        profile.getAlpn(),
                        profile.getPublicKey(),
                        profile.getShortId(),
                        profile.getSpiderX()
                );
            }
        }
        return outbound;
    }
}
