/*
 * Builds cipher text with a local XXTEA-style encryptor and checks two things: that
 * XxteaCipher.decryptBytes inverts it, and that it returns null when the last decrypted word is
 * not a usable length. Bytes pack into little-endian 32-bit words, and the plain length is
 * appended as an extra word. The word array is then mixed with mx for 6 + 52/n rounds.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XxteaCipherTest {
    /**
     * Round constant; the round trip only succeeds while it matches the one decryptBytes uses.
     */
    private static final int DELTA = 772515655;

    private static int[] ints(byte[] data, int size) {
        int[] v = new int[size];
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i/4 at bit 8·(i mod 4), and words past the data stay zero.
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    /** The encrypting side: the plain length goes in the last word, as the decrypting side expects. */
    private static byte[] encrypt(byte[] plain, byte[] key16) {
        // Rounds up to whole words. The 21-byte text of the first test gives 6 data words plus the
        // length word, 7 in all, so the loop below runs 6 + 52/7 = 13 rounds.
        int words = (plain.length + 3) / 4;
        int[] v = ints(plain, words + 1);
        v[words] = plain.length;
        int[] k = ints(key16, 4);
        int n = v.length - 1;
        int z = v[n];
        int sum = 0;
        for (int q = 6 + 52 / v.length; q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                z = v[p] += mx(sum, v[p + 1], z, p, e, k);
            }
            // After the loop p equals n, so the last word mixes with key word (n & 3) ^ e.
            z = v[n] += mx(sum, v[0], z, p, e, k);
        }
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    @Test
    public void decryptBytesUndoesTheCipherWithAShortKeyPadded() {
        byte[] plain = "server list, line one".getBytes(StandardCharsets.UTF_8);
        byte[] key = "short".getBytes(StandardCharsets.UTF_8);
        byte[] key16 = new byte[16];
        // Here the key is zero-padded to 16 bytes, while decryptBytes gets the bare 5 bytes and
        // must pad them the same way.
        System.arraycopy(key, 0, key16, 0, key.length);

        assertArrayEquals(plain, XxteaCipher.decryptBytes(encrypt(plain, key16), key));
    }

    @Test
    public void aLengthWordOutOfRangeGivesNull() {
        byte[] key16 = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "twelve bytes".getBytes(StandardCharsets.UTF_8);
        // 12 bytes give 3 data words plus the length word, so the cipher text is 16 bytes with 12
        // in its last word.
        byte[] cipher = encrypt(plain, key16);
        // the same data under another key decrypts to a garbage length word
        byte[] other = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

        assertNull(XxteaCipher.decryptBytes(cipher, other));
        // a cipher text cut by one word no longer holds its length
        assertNull(XxteaCipher.decryptBytes(java.util.Arrays.copyOf(cipher, cipher.length - 4), key16));
    }
}
