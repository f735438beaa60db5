/*
 * Turns a SOCKS share link into a ProfileItem and turns such a profile into a SOCKS outbound
 * configuration. parseSocksUri reads host, port, fragment and Base64 user info from the link, and
 * toOutboundBean copies server, port and optional credentials into the first server entry of a
 * newly created outbound. The class keeps no state, so its single INSTANCE can be shared.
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

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SocksConfigParser extends ShareLinkParser {
    public static final SocksConfigParser INSTANCE = new SocksConfigParser();

    /**
     * Returns null when the link has no host or no positive port (an absent port reads as -1); a
     * malformed link throws URISyntaxException.
     */
    public final ProfileItem parseSocksUri(String link) throws URISyntaxException {
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SOCKS);
        Utils utils = Utils.INSTANCE;
        URI uri = new URI(utils.escapeForUri(link));
        if (_ExtKt.getIdnHost(uri).length() == 0) return null;
        if (uri.getPort() <= 0) return null;
        String fragment = uri.getFragment();
        // A missing fragment gives empty remarks.
        config.setRemarks(utils.urlDecode(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        String userInfoOrigin = uri.getUserInfo();
        if (userInfoOrigin != null) {
            // An empty user-info part returns the profile with no credentials, as does a missing
            // one below.
            if (userInfoOrigin.length() == 0) return config;
            // split into user and password at the first separator only
            List<String> userInfo = StringsKt.split(utils.decodeBase64(uri.getUserInfo()),
                    new String[]{StringDecoder.decode("", "")}, false, 2);
            // The split keeps at most two parts, so a decoded value of a, separator, b, separator,
            // c gives username a and password b, separator, c; with only one part neither field is
            // set.
            if (userInfo.size() == 2) {
                config.setUsername(CollectionsKt.first(userInfo));
                config.setPassword(CollectionsKt.last(userInfo));
            }
        }
        return config;
    }

    /**
     * The port is parsed from the stored string, so a missing port becomes "" and throws
     * NumberFormatException; first() throws if the server list is empty.
     */
    public final V2rayConfig.OutboundBean toOutboundBean(ProfileItem config) {
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.SOCKS);

        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outboundBean.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = settings.getServers();
                if (servers != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.ServersBean server = CollectionsKt.first(servers);
                    if (server != null) {
                        String address = config.getServer();
                        server.setAddress(address == null ? "" : address);
                        String serverPort = config.getServerPort();
                        server.setPort(Integer.parseInt(serverPort == null ? "" : serverPort));
                        String username = config.getUsername();
                        // A users entry is added only for a non-empty username, and a null
                        // password is sent as an empty string.
                        if (username != null && username.length() > 0) {
                            V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean user =
                                    new V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean();
                            String user1 = config.getUsername();
                            user.setUser(user1 == null ? "" : user1);
                            String password = config.getPassword();
                            user.setPass(password == null ? "" : password);
                            server.setUsers(CollectionsKt.listOf(user));
                        }
                    }
                }
            }
        }
        // May be null when create returned no bean, in which case nothing was filled in.
        return outboundBean;
    }

}
