/*
 * Turns a JSON profile into a ProfileItem of CUSTOM type. The JSON is parsed into a V2rayConfig
 * through JsonUtils, then the remarks and the proxy outbound's address, port and password are
 * copied over. A single shared instance is built in the static initializer.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileParser extends ShareLinkParser {

    public static final ProfileParser instance;

    public final ProfileItem parseProfile(String profileJson) {
        Intrinsics.checkNotNullParameter(profileJson, StringDecoder.decode("", ""));
        ProfileItem profileItem = ProfileItem.Companion.create(EConfigType.CUSTOM);
        V2rayConfig config = (V2rayConfig) JsonUtils.instance.fromJson(profileJson, V2rayConfig.class);
        V2rayConfig.OutboundBean proxyOutbound = config.getProxyOutbound();
        String remarks = config.getRemarks();


        if (remarks == null) {
            // When remarks are missing, the current time in milliseconds is used as the text.
            remarks = String.valueOf(System.currentTimeMillis());
        }

        profileItem.setRemarks(remarks);
        // Without a proxy outbound, server, port and password all stay null. A port is stored as
        // its decimal string, so 443 becomes "443".
        profileItem.setServer(proxyOutbound != null ? proxyOutbound.getServerAddress() : null);
        profileItem.setServerPort(proxyOutbound != null && proxyOutbound.getServerPort() != null ? String.valueOf(proxyOutbound.getServerPort()) : null);
        profileItem.setPassword(proxyOutbound != null ? proxyOutbound.getPassword() : null);
        return profileItem;
    }

    static {
        instance = new ProfileParser();
    }
}
