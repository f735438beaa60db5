/*
 * Holds a dotted IPv4 address string with its prefix length and turns the address into a number
 * that NetworkSpace computes with.
 */
package app.pridevex.vpncore.satellitev2ray.core;

/**
 * An IPv4 address with a prefix length, as written in dotted form ("a.b.c.d" and 0..32).
 */
public class CIDRIP {
    public final String mIp;
    public final int len;

    public CIDRIP(String ip, int len) {
        this.mIp = ip;
        this.len = len;
    }

    /** The address as an unsigned 32-bit number. */
    public long getInt() {
        return parse(mIp);
    }

    public static long parse(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
