/*
 * Converts between a VLESS share link and the app's profile and outbound config objects. parse
 * reads a link as a URI: the fragment becomes the remark, and the host, port and user info become
 * server, port and password. One query parameter sets the method, and the shared ShareLinkParser
 * logic fills the transport and TLS fields from the rest of the query. buildOutbound goes the
 * other way, filling an outbound bean in a fixed order: user settings, transport settings, xhttp
 * mode and extra, then TLS. The TLS step uses the host returned by the transport step.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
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

public final class VlessFormatter extends ShareLinkParser {
    /**
     * The class has no fields, so this single shared instance can serve every caller.
     */
    public static final VlessFormatter INSTANCE = new VlessFormatter();

    public VlessFormatter() {
        super();
    }

    public final ProfileItem parse(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));
        // The preference is read on every call, so a changed setting takes effect on the next
        // parse.
        boolean allowInsecure = ProfileStore.instance.getPreferences().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem create = ProfileItem.Companion.create(EConfigType.VLESS);
        // The link passes through escapeForUri before parsing, and a result that still cannot be
        // parsed throws URISyntaxException to the caller.
        URI uri = new URI(Utils.INSTANCE.escapeForUri(link));
        String rawQuery = uri.getRawQuery();
        // A link with no query part, or an empty one, yields null instead of a profile.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }
        Map<String, String> queryParam = this.parseQueryParams(uri);
        // A missing fragment is replaced by an empty string before URL-decoding, so the remark is
        // never built from null.
        String featureValue = "";
        String fragment = uri.getFragment();

        if (fragment != null) {
            featureValue = fragment;
        }

        create.setRemarks(Utils.INSTANCE.urlDecode(featureValue));
        create.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when the link has no port, so in that case the stored port is the
        // text "-1".
        create.setServerPort(String.valueOf(uri.getPort()));
        // The user info, the part before '@', is stored in the password field and later becomes
        // the user id.
        create.setPassword(uri.getUserInfo());

        String s = queryParam.get(StringDecoder.decode("", ""));
        // When the method parameter is absent, a decoded default is used.
        if (s == null) {
            s = StringDecoder.decode("", "");
        }
        create.setMethod(s);

        this.applyStreamSettings(create, queryParam, allowInsecure);
        return create;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNull(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean create = V2rayConfig.OutboundBean.Companion.create(EConfigType.VLESS);

        String transportHost;
        // Each block below checks create and its nested beans for null and skips its step when one
        // is missing. In that case a partly filled bean is returned rather than an exception being
        // thrown.
        if (create != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = create.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = settings.getVnext();
                if (vnext != null) {
                    // Only the first server entry is filled. The users.get(0) calls below require
                    // that entry to already hold at least one user.
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = CollectionsKt.firstOrNull(vnext);
                    if (vnextBean != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        vnextBean.setAddress(server);
                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // An empty or non-numeric port, including the empty fallback used for
                        // null, makes Integer.parseInt throw NumberFormatException.
                        vnextBean.setPort(Integer.parseInt(serverPort));
                        String password = profileItem.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        ((V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0)).setId(password);
                        ((V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0)).setEncryption(profileItem.getMethod());
                        ((V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0)).setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                String network = profileItem.getNetwork();
                if (network == null) {
                    network = "";
                }
                String headerType = profileItem.getHeaderType();
                String host = profileItem.getHost();
                String path = profileItem.getPath();
                String seed = profileItem.getSeed();
                String quicSecurity = profileItem.getQuicSecurity();
                String quicKey = profileItem.getQuicKey();
                String mode = profileItem.getMode();
                String serviceName = profileItem.getServiceName();
                // The host this returns is kept as the fallback server name for the TLS step
                // below.
                transportHost = streamSettings.populateTransportSettings(network, headerType, host, path, seed, quicSecurity, quicKey, mode, serviceName, profileItem.getAuthority());
            } else {
                transportHost = null;
            }
        } else {
            transportHost = null;
        }

        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xh = streamSettings.getXhttpSettings();
                if (xh != null) {
                    // The xhttp mode and extra are applied only when the stream settings already
                    // hold an xhttp settings bean.
                    xh.setMode(profileItem.getXhttpMode());
                }
            }
        }

        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xh = streamSettings.getXhttpSettings();
                if (xh != null) {
                    JsonUtils json = JsonUtils.instance;
                    // The stored extra text is parsed by JsonUtils before it is set on the xhttp
                    // settings.
                    xh.setExtra(json.parseJson(profileItem.getXhttpExtra()));
                }
            }
        }

        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                String security = profileItem.getSecurity();
                if (security == null) {
                    security = "";
                }
                // Only an explicit TRUE counts, so a null insecure value is treated as false.
                boolean insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
                String sni = profileItem.getSni();
                // an empty SNI falls back to the host picked by the transport settings
                String serverName = sni != null && sni.length() != 0 ? sni : transportHost;
                String fingerPrint = profileItem.getFingerPrint();
                String alpn = profileItem.getAlpn();
                String publicKey = profileItem.getPublicKey();
                String shortId = profileItem.getShortId();
                String spiderX = profileItem.getSpiderX();
                // The last three values are passed through here. The VMess builder passes null in
                // their place.
                streamSettings.populateTlsSettings(security, insecure, serverName, fingerPrint, alpn, publicKey, shortId, spiderX);
            }
        }

        // This is null when the factory produced no bean for the type.
        return create;
    }
}
