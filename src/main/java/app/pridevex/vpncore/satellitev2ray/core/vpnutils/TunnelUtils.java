/*
 * Builds the custom request text sent to an HTTP proxy and writes it out. formatCustomPayload
 * fills in the placeholders, and injectSplitPayload then writes the result in pieces when it
 * contains [split].
 */
package app.pridevex.vpncore.satellitev2ray.core.vpnutils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Custom payloads sent to an HTTP proxy in place of the plain CONNECT request.
 * A payload may hold the placeholders [host_port], [host], [port], [crlf], [cr], [lf];
 * [split] cuts it into parts that are sent one after another.
 */
public class TunnelUtils {
    public static final String SPLIT = "[split]";

    public static String formatCustomPayload(String host, int port, String payload) {
        // Example: host h and port 80 turn "CONNECT [host_port] HTTP/1.1[crlf]" into "CONNECT h:80
        // HTTP/1.1\r\n"; any [split] is left in place for injectSplitPayload.
        return payload
                .replace("[host_port]", host + ":" + port)
                .replace("[host]", host)
                .replace("[port]", String.valueOf(port))
                .replace("[crlf]", "\r\n")
                .replace("[cr]", "\r")
                .replace("[lf]", "\n");
    }

    /**
     * Sends a request that holds [split] in parts, each flushed on its own.
     *
     * @return false, having written nothing, when the request holds no [split]
     */
    public static boolean injectSplitPayload(String request, OutputStream os) throws IOException {
        if (!request.contains(SPLIT)) {
            return false;
        }
        // Limit −1 keeps trailing empty parts, and empty parts are then skipped, so no empty write
        // or flush happens; "A[split]B" sends A and then B, each flushed on its own.
        for (String part : request.split("\\[split\\]", -1)) {
            if (!part.isEmpty()) {
                // getBytes encodes with the platform's default charset.
                os.write(part.getBytes());
                os.flush();
            }
        }
        return true;
    }
}
