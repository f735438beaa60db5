package app.pridevex.vpncore.satellitev2ray.core;

/**
 * An IPv4 address with a prefix length, as written in dotted form ("a.b.c.d" and 0..32).
 */
public class CIDRIP {
    public final String mIp;
    public final int len;

    public CIDRIP(String ip, int len) {
        if (len < 0 || len > 32) {
            throw new IllegalArgumentException("prefix length " + len);
        }
        parse(ip);
        this.mIp = ip;
        this.len = len;
    }

    /** The address as an unsigned 32-bit number. */
    public long getInt() {
        return parse(mIp);
    }

    public static long parse(String ip) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255 || !part.matches("[0-9]+")) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
