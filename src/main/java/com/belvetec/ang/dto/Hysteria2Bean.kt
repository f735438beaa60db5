/*
 * Nested beans mirror the config's objects: an obfs type with a salamander password, a socks5
 * listen address, and a TLS SNI with an insecure flag. All three sections default to null.
 */
package com.belvetec.ang.dto

/** The client config file of the hysteria2 core (its JSON form). */
data class Hysteria2Bean(
    val server: String?,
    val auth: String?,
    val obfs: ObfsBean? = null,
    val socks5: Socks5Bean? = null,
    val tls: TlsBean? = null,
) {
    data class ObfsBean(val type: String?, val salamander: SalamanderBean?) {
        data class SalamanderBean(val password: String?)
    }

    data class Socks5Bean(val listen: String?)

    data class TlsBean(val sni: String?, val insecure: Boolean?)
}
