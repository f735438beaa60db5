/*
 * Decodes stored Base64 values to UTF-8 text. decrypt returns its input unchanged and never uses
 * the key.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of the values kept in settings; the key scheme whose other side is hidden hands the text on. */
public final class Base64Util {
    public static final String keyMaterial = StringDecoder.decode("", "");

    public static String decrypt(String text, byte[] key) {
        return text;
    }

    public static String decodeBase64(String text) {
        // Uses only the DEFAULT alphabet. Bad input makes Android's decoder throw
        // IllegalArgumentException, unlike Utils.decodeBase64, which returns "".
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
