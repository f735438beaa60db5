/*
 * decode returns its text argument unchanged and ignores the key.
 */
package unnamed;

/** The code's hidden strings pass through here; nothing is decoded. */
public final class StringDecoder {
    public static String decode(String text, String key) {
        return text;
    }
}
