/*
 * Text helpers for stored values, logs and the clipboard. The scrambling methods are identity
 * functions. The rest clean, mask, unquote and unescape text, decode hex, and read or write the
 * primary clip through the system clipboard service. None of them keeps state, and apart from the
 * clipboard pair each works on the string alone.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers for stored values, logs and the clipboard. The scrambling scheme whose other side is hidden
 * (encryptText, encryptWithKey, decode, descramble, restore, unwrap, transformL, transformM) hands the text on
 * unchanged, so that what the app writes it reads back.
 */
public final class AppHelper {

    public static String encryptText(String text) {
        return text;
    }

    public static String encryptWithKey(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }

    public static String descramble(String text) {
        return text;
    }

    public static String restore(String text) {
        return text;
    }

    public static String unwrap(String text) {
        return text;
    }

    public static String transformL(String text) {
        return text;
    }

    public static String transformM(String text) {
        return text;
    }

    /** Drops control characters other than line breaks and trims the value. */
    public static String sanitize(String text) {
        // The class intersection removes every control character except \n, so tabs and \r go too.
        // The trim then also removes line breaks at the ends: "a\tb\r\n" gives "ab".
        return text.replaceAll("[\\p{Cntrl}&&[^\\n]]", "").trim();
    }

    /** Masks a value for the log, keeping only its length. */
    public static String blankOf(String text) {
        // "." does not match line terminators, so line breaks stay and the rest become "*": "abc"
        // gives "***".
        return text.replaceAll(".", "*");
    }

    /** Strips one pair of surrounding double quotes. */
    public static String unquote(String text) {
        // A lone '"' is left as it is, because a pair needs at least two characters.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** Resolves backslash escapes: n, t, r, a four-digit u escape, and any other escaped character as itself. */
    public static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A trailing lone backslash is copied as it is.
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            if (next == 'n') out.append('\n');
            else if (next == 't') out.append('\t');
            else if (next == 'r') out.append('\r');
            else if (next == 'u' && i + 4 < text.length()) {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                // Skips the four digits; the loop's own increment then moves past the last one.
                i += 4;
            } else out.append(next);
        }
        return out.toString();
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}, since the cast wraps values above
     * 127. An odd last digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] decodeHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String readClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // No clip, or a clip with no items, reads as "".
        if (clip == null || clip.getItemCount() == 0) return "";
        // coerceToText turns a URI or intent item into text, so a non-text clip still gives a
        // string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets no label, and the method returns true whenever setPrimaryClip does not
        // throw.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }
}
