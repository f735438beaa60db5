/*
 * Converts between VMess share links and the app's profile and outbound config objects. parse
 * accepts two link shapes. A link with both '?' and '&' is read as a URI with a query; any other
 * link is read as a base64-encoded JSON body. The JSON path maps named fields onto the profile and
 * reuses the path, host and type fields in different ways depending on the network type. The query
 * path takes server details from the URI and leaves the transport and TLS fields to the shared
 * ShareLinkParser logic. buildOutbound copies a profile into an outbound bean: user settings, then
 * transport settings, then TLS settings, using the transport host as the SNI fallback.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.dto.VmessQRCode;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VmessFormatter extends ShareLinkParser {
    public static final VmessFormatter INSTANCE = new VmessFormatter();

    public final ProfileItem parse(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));
        // Both characters must appear after position 0 for the query form to be used. A link that
        // has '?' but no '&' still goes to the JSON parser.
        return !(StringsKt.indexOf(link, '?', 0, false) > 0) || !(StringsKt.indexOf(link, '&', 0, false) > 0) ? parseJson(link) : parseQueryUri(link);
    }

    private final ProfileItem parseJson(String link) {
        boolean allowInsecure = ProfileStore.instance.getPreferences().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem create = ProfileItem.Companion.create(EConfigType.VMESS);
        // Every case-sensitive occurrence of the scheme text is removed, leaving the encoded
        // payload.
        String encoded = StringsKt.replace(link, EConfigType.VMESS.getProtocolScheme(), "", false);
        String decoded = Utils.INSTANCE.decodeBase64(encoded);
        // A null or empty decode result returns null before any JSON parsing is attempted.
        if (android.text.TextUtils.isEmpty(decoded)) {
            return null;
        }
        VmessQRCode qrCode = JsonUtils.instance.fromJson(decoded, VmessQRCode.class);

        // Address, port, id and network are all required. If any one is null or empty, no profile
        // is produced.
        if (android.text.TextUtils.isEmpty(qrCode.getAdd()) ||
                android.text.TextUtils.isEmpty(qrCode.getPort()) ||
                android.text.TextUtils.isEmpty(qrCode.getId()) ||
                android.text.TextUtils.isEmpty(qrCode.getNet())) {
            return null;
        }

        create.setRemarks(qrCode.getPs());
        create.setServer(qrCode.getAdd());
        create.setServerPort(qrCode.getPort());
        create.setPassword(qrCode.getId());
        String method;
        // When scy is null or empty, a decoded default method is used.
        if (android.text.TextUtils.isEmpty(qrCode.getScy())) {
            method = StringDecoder.decode("", "");
        } else {
            method = qrCode.getScy();
        }

        create.setMethod(method);
        String net = qrCode.getNet();
        if (net == null) {
            net = NetworkType.TCP.getType();
        }
        String network = net;

        create.setNetwork(network);
        // These generic fields are set for every network type. The switch below then copies some
        // of them into type-specific fields.
        create.setHeaderType(qrCode.getType());
        create.setHost(qrCode.getHost());
        create.setPath(qrCode.getPath());
        NetworkType networkType;

        NetworkType.Companion companion = NetworkType.Companion;
        networkType = companion.fromString(create.getNetwork());

        // For KCP, the path carries the seed. For QUIC, host and path carry the security and key.
        // For gRPC, type, path and host become mode, service name and authority. Any other type
        // keeps only the generic fields.
        switch (networkType) {
            case KCP:
                create.setSeed(qrCode.getPath());
                break;
            case QUIC:
                create.setQuicSecurity(qrCode.getHost());
                create.setQuicKey(qrCode.getPath());
                break;
            case GRPC:
                create.setMode(qrCode.getType());
                create.setServiceName(qrCode.getPath());
                create.setAuthority(qrCode.getHost());
                break;
            default:
                break;
        }

        create.setSecurity(qrCode.getTls());
        // The insecure flag comes from the preference, not from the link.
        create.setInsecure(allowInsecure);
        create.setSni(qrCode.getSni());
        create.setFingerPrint(qrCode.getFp());
        create.setAlpn(qrCode.getAlpn());
        return create;
    }

    public final ProfileItem parseQueryUri(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));
        boolean allowInsecure = ProfileStore.instance.getPreferences().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem create = ProfileItem.Companion.create(EConfigType.VMESS);
        URI uri = new URI(Utils.INSTANCE.escapeForUri(link));

        String rawQuery = uri.getRawQuery();
        // A link with no query part, or an empty one, yields null instead of a profile.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }

        Map<String, String> queryParam = this.parseQueryParams(uri);
        String fragment = uri.getFragment();
        create.setRemarks(Utils.INSTANCE.urlDecode(fragment == null ? "" : fragment));
        create.setServer(_ExtKt.getIdnHost(uri));
        create.setServerPort(String.valueOf(uri.getPort()));
        create.setPassword(uri.getUserInfo());
        // The query form reads no method parameter and always uses the decoded default method.
        create.setMethod(StringDecoder.decode("", ""));
        this.applyStreamSettings(create, queryParam, allowInsecure);
        return create;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem config) {
        Intrinsics.checkNotNull(config, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean create = V2rayConfig.OutboundBean.Companion.create(EConfigType.VMESS);
        // This stays null when the bean or its stream settings are missing, and the TLS step then
        // receives null as its fallback server name.
        String transportHost = null;
        if (create != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = create.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = settings.getVnext();
                if (vnext != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = CollectionsKt.firstOrNull(vnext);
                    if (vnextBean != null) {
                        String server = config.getServer();

                        if (server == null) {
                            server = "";
                        }
                        vnextBean.setAddress(server);
                        String serverPort = config.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // An empty or non-numeric port, including the empty fallback used for
                        // null, makes Integer.parseInt throw NumberFormatException.
                        vnextBean.setPort(Integer.parseInt(serverPort));
                        String password = config.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        ((V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0)).setId(password);
                        ((V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0)).setSecurity(config.getMethod());
                    }
                }
            }
        }
        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                String network = config.getNetwork();
                if (network == null) {
                    network = "";
                }
                String headerType = config.getHeaderType();
                String host = config.getHost();
                String path = config.getPath();
                String seed = config.getSeed();
                String quicSecurity = config.getQuicSecurity();
                String quicKey = config.getQuicKey();
                String mode = config.getMode();
                String serviceName = config.getServiceName();
                transportHost = streamSettings.populateTransportSettings(network, headerType, host, path, seed, quicSecurity, quicKey, mode, serviceName, config.getAuthority());
            }
        }
        if (create != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = create.getStreamSettings();
            if (streamSettings != null) {
                String security = config.getSecurity();
                if (security == null) {
                    security = "";
                }
                // Only an explicit TRUE counts, so a null insecure value is treated as false.
                boolean insecure = Intrinsics.areEqual(config.getInsecure(), Boolean.TRUE);
                String sni = config.getSni();
                // an empty SNI falls back to the host picked by the transport settings
                String serverName = sni != null && sni.length() != 0 ? sni : transportHost;
                String fingerPrint = config.getFingerPrint();
                String alpn = config.getAlpn();
                // The three trailing values are null here, so only security, insecure, server
                // name, fingerprint and ALPN reach the TLS settings.
                streamSettings.populateTlsSettings(security, insecure, serverName, fingerPrint, alpn, null, null, null);
            }
        }
        return create;
    }
}
