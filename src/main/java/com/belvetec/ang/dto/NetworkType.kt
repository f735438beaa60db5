/*
 * Transport names as the core spells them, with TCP as the fallback.
 */
package com.belvetec.ang.dto

/** The transports a profile can name, by their names in the core's config. */
enum class NetworkType(val type: String) {
    TCP("tcp"),
    WS("ws"),
    KCP("kcp"),
    QUIC("quic"),
    GRPC("grpc"),
    SPLIT_HTTP("splithttp"),
    XHTTP("xhttp");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, "" or an unknown name such as "h2" all
         * give TCP.
         */
        fun fromString(type: String?): NetworkType = entries.find { it.type == type } ?: TCP
    }
}
