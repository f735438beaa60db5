/*
 * Decrypts data with an XXTEA-style block decryption. The input bytes and the key are packed
 * little-endian into 32-bit words, with the key padded or cut to 16 bytes. The data words are then
 * run through the decryption rounds in place, and the last decrypted word is read as the plaintext
 * length. decryptWithKey and decryptBase64 wrap decryptBytes with key encoding, Base64 decoding
 * and text decoding, and return null when the length check or the charset fails.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public abstract class XxteaCipher {
    // Round constant added to the sum on each cycle.
    private static final int DELTA = 772515655;

    /**
     * The key index takes the low two bits of p, XORed with e, to pick one of the four key words.
     */
    public static int mix(int sum, int y, int z, int p, int e, int[] k) {
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    /**
     * Example: 5 bytes need 2 words, and with includeLength a third word holds 5. Byte i goes into
     * word i/4 at bit offset 8*(i%4).
     */
    public static int[] bytesToInts(byte[] data, boolean includeLength) {
        int intCount = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;
        if (includeLength) {
            result = new int[intCount + 1];
            result[intCount] = data.length;
        } else {
            result = new int[intCount];
        }
        int len = data.length;
        for (int i = 0; i < len; ++i) {
            result[i >>> 2] |= (0x000000FF & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    /**
     * With includeLength, the last word is taken as the byte count and must lie between
     * byteCount-7 and byteCount-4; for 3 words that is 5 to 8, and anything else gives null.
     */
    public static byte[] intsToBytes(int[] data, boolean includeLength) {
        int byteCount = data.length << 2;
        if (includeLength) {
            int storedLength = data[data.length - 1];
            int minLen = byteCount - 4;
            int maxLen = byteCount - 7;
            if (storedLength < maxLen || storedLength > minLen)
                return null;
            byteCount = storedLength;
        }
        byte[] result = new byte[byteCount];
        for (int i = 0; i < byteCount; ++i) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    public static int[] bteaDecode(int[] data, int[] key) {
        // Arrays shorter than two words are returned unchanged.
        if (data.length < 2) return data;
        int n = data.length - 1;
        // Example: 4 words give 6 + 13 = 19 rounds. sum starts at rounds*DELTA, wrapping on int
        // overflow, and because DELTA is odd it first returns to 0 after exactly that many
        // subtractions.
        int rounds = 6 + (52 / data.length);
        int sum = rounds * DELTA;
        int y = data[0];

        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            // Words are undone from last to first, each using its left neighbour as z and the word
            // just decoded to its right as y.
            for (int p = n; p > 0; p--) {
                int z = data[p - 1];
                y = data[p] - mix(sum, y, z, p, e, key);
                data[p] = y;
            }
            // Word 0 wraps around and uses the last word as its left neighbour.
            int z = data[n];
            y = data[0] - mix(sum, y, z, 0, e, key);
            data[0] = y;
            sum -= DELTA;
        }
        return data;
    }

    /**
     * Shorter keys are padded with zero bytes and longer ones are cut to 16 bytes; a 16-byte key
     * is returned as the same array.
     */
    public static byte[] padKey(byte[] key) {
        byte[] result = new byte[16];
        if (key.length == 16)
            return key;
        if (key.length < 16) {
            System.arraycopy(key, 0, result, 0, key.length);
        } else {
            System.arraycopy(key, 0, result, 0, 16);
        }
        return result;
    }

    public static final byte[] decryptBytes(byte[] data, byte[] key) {
        // Empty input comes back as it is, skipping the length check in intsToBytes.
        if (data.length == 0) return data;
        return intsToBytes(
                bteaDecode(bytesToInts(data, false), bytesToInts(padKey(key), false)),
                true
        );
    }

    public static final byte[] decryptWithKey(byte[] data, String keyString) {
        try {
            // The key string is encoded to bytes with a fixed charset name, and an unsupported
            // charset makes this return null.
            return decryptBytes(data, keyString.getBytes(StringDecoder.decode("", "")));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static final String decryptBase64(String base64Data, String keyString) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and this method
            // does not catch it.
            byte[] result = decryptWithKey(Base64.decode(base64Data, Base64.DEFAULT), keyString);
            if (result == null) return null;
            return new String(result, StringDecoder.decode("", ""));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
