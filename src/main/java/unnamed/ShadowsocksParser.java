/*
 * Splits a link by hand rather than with URI. It strips the scheme, takes the remark after '#',
 * and drops any query and trailing slash. If no '@' is left, the whole body is decoded as Base64.
 * It then splits user info from host and port and decodes the user info when it has no colon. Any
 * missing piece or a port below 1 returns null.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

/** Parses ss:// links: SIP002 (user info in Base64 or plain, then @host:port) and the older form wholly in Base64. */
public final class ShadowsocksParser extends ShareLinkParser {
    public static final ShadowsocksParser instance = new ShadowsocksParser();

    public final ProfileItem parse(String link) {
        Utils utils = Utils.INSTANCE;
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SHADOWSOCKS);
        // The link is assumed to start with the scheme, whose length is simply cut off.
        String rest = link.substring(EConfigType.SHADOWSOCKS.getProtocolScheme().length());
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            config.setRemarks(utils.urlDecode(rest.substring(hash + 1)));
            rest = rest.substring(0, hash);
        }
        int query = rest.indexOf('?');
        // Query parameters, such as plugin options, are discarded.
        if (query >= 0) rest = rest.substring(0, query);
        if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        // No '@' means the legacy form, where host and port are inside the Base64 body as well.
        if (rest.indexOf('@') < 0) rest = utils.decodeBase64(rest);

        // The last '@' is used, so an '@' inside a decoded password stays in the user info.
        int at = rest.lastIndexOf('@');
        if (at < 0) return null;
        String userInfo = rest.substring(0, at);
        String hostPort = rest.substring(at + 1);
        // SIP002 user info without a colon is Base64, URL-decoded first because padding may arrive
        // as %3D.
        if (userInfo.indexOf(':') < 0) userInfo = utils.decodeBase64(utils.urlDecode(userInfo));
        int colon = userInfo.indexOf(':');
        // The last colon separates the port, so "[::1]:8388" splits into "[::1]" and "8388";
        // portSep must be above 0 so that a host is present.
        int portSep = hostPort.lastIndexOf(':');
        if (colon < 0 || portSep <= 0) return null;
        // A non-numeric port parses to -1 and is rejected below.
        int port = utils.parseInt(hostPort.substring(portSep + 1), -1);
        if (port <= 0) return null;

        // IPv6 brackets are stripped: user info "aes-256-gcm:secret" with "[::1]:8388" gives
        // server "::1", port 8388, method aes-256-gcm, password "secret".
        config.setServer(hostPort.substring(0, portSep).replace("[", "").replace("]", ""));
        config.setServerPort(String.valueOf(port));
        config.setMethod(userInfo.substring(0, colon));
        config.setPassword(userInfo.substring(colon + 1));
        return config;
    }
}
