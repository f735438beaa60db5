/*
 * Stateless text helpers for link parsing. Each one handles bad input by returning a fallback
 * instead of throwing: the text as given, "", or a default.
 */
package com.belvetec.ang.util

import android.util.Base64
import java.net.URLDecoder

/** Text helpers of the share link parsers. */
object Utils {
    /** Makes a share link parseable as a URI: percent-encodes the characters that a URI may not hold. */
    fun escapeForUri(url: String): String = buildString {
        for (ch in url) {
            // Each listed character becomes % plus two hex digits, so " " gives %20 and "{" gives
            // %7B. All other characters pass through unchanged.
            if (ch in " \"<>\\^`{|}") append("%%%02X".format(ch.code)) else append(ch)
        }
    }

    /** URL-decodes a text; a text that is not validly encoded comes back as given. */
    fun urlDecode(url: String): String = try {
        // URLDecoder also turns "+" into a space. A broken sequence such as "%zz" throws
        // IllegalArgumentException, which the catch turns into the text as given.
        URLDecoder.decode(url, Charsets.UTF_8.name())
    } catch (e: Exception) {
        url
    }

    /** Base64 (standard or URL-safe, padded or not, with line breaks or not) to text; "" where it is not Base64. */
    fun decodeBase64(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // Dropping whitespace and trailing '=' makes padded and unpadded input look alike, so
        // "aGk=" and "aGk" both decode to "hi".
        val clean = text.filterNot { it.isWhitespace() }.trimEnd('=')
        // DEFAULT reads the +/ alphabet; if Android's decoder rejects the text, URL_SAFE retries
        // with -_.
        for (flags in listOf(Base64.DEFAULT, Base64.URL_SAFE)) {
            try {
                return String(Base64.decode(clean, flags), Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                // try the next alphabet
            }
        }
        return ""
    }

    /** Parses an int, or gives the default. */
    fun parseInt(text: String?, default: Int): Int = text?.trim()?.toIntOrNull() ?: default
}
