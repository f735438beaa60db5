/*
 * Mutable beans mirror the core's config objects. A custom profile is read through
 * getProxyOutbound, which skips CUSTOM and returns the first outbound whose protocol is one of the
 * app's kinds, and then through OutboundBean's getters. These look at vnext before servers. An
 * outbound is built by taking the skeleton from OutboundBean.create and filling its
 * StreamSettingsBean. populateTransportSettings returns a host that can serve as the sni argument
 * of populateTlsSettings, so it must run first when used that way. Both methods write to the same
 * bean.
 */
package com.belvetec.ang.dto

import unnamed.StringDecoder

/** The core's JSON config, with the parts the app reads (a custom profile) or builds (an outbound). */
data class V2rayConfig(
    var remarks: String? = null,
    var outbounds: MutableList<OutboundBean> = mutableListOf(),
    var routing: RoutingBean = RoutingBean(),
) {
    /** The first outbound that goes to a server of one of the app's protocols. */
    fun getProxyOutbound(): OutboundBean? =
        outbounds.firstOrNull { outbound -> EConfigType.entries.any { it != EConfigType.CUSTOM && protocolOf(it) == outbound.protocol } }

    /**
     * Carries only the rule list, whose lists are mutable so rules can be added in place.
     */
    data class RoutingBean(
        var rules: MutableList<RulesBean> = mutableListOf(),
    ) {
        /**
         * A rule sends the listed domains or IPs to the outbound named by outboundTag.
         */
        data class RulesBean(
            var outboundTag: String? = null,
            var domain: MutableList<String>? = null,
            var ip: MutableList<String>? = null,
        )
    }

    /**
     * protocol holds protocolOf of the profile kind. settings and streamSettings stay null unless
     * create or the caller sets them.
     */
    data class OutboundBean(
        var protocol: String = "",
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null,
    ) {
        companion object {
            /** An empty outbound of the given kind, with one server entry to fill; null for the kinds not built here. */
            fun create(configType: EConfigType): OutboundBean? = when (configType) {
                // vmess and vless nest the server under vnext, with one empty user whose id
                // getPassword later reads.
                EConfigType.VMESS, EConfigType.VLESS -> OutboundBean(
                    protocol = protocolOf(configType),
                    settings = OutSettingsBean(
                        vnext = listOf(OutSettingsBean.VnextBean(users = listOf(OutSettingsBean.VnextBean.UsersBean())))
                    ),
                    streamSettings = StreamSettingsBean(),
                )
                // socks and trojan use the flat servers list. Its single entry starts with address
                // "", port 0 and no password.
                EConfigType.SOCKS, EConfigType.TROJAN -> OutboundBean(
                    protocol = protocolOf(configType),
                    settings = OutSettingsBean(servers = listOf(OutSettingsBean.ServersBean())),
                    streamSettings = StreamSettingsBean(),
                )
                else -> null
            }
        }

        /**
         * vnext takes precedence over servers. A skeleton's vnext entry yields its default ""
         * rather than falling through to servers, because the address is never null. With neither
         * list, or with empty lists, the result is null.
         */
        fun getServerAddress(): String? =
            settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        /**
         * Same order as the address. An unfilled entry gives 0, not null.
         */
        fun getServerPort(): Int? =
            settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port

        /**
         * For vnext the first user's id serves as the password. If vnext exists but has no users,
         * firstOrNull gives null and the servers password is used instead.
         */
        fun getPassword(): String? =
            settings?.vnext?.firstOrNull()?.users?.firstOrNull()?.id ?: settings?.servers?.firstOrNull()?.password

        /**
         * create fills exactly one of these lists: vnext for vmess and vless, servers for socks
         * and trojan.
         */
        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null,
        ) {
            data class VnextBean(
                var address: String = "",
                var port: Int = 0,
                var users: List<UsersBean> = listOf(),
            ) {
                data class UsersBean(
                    var id: String = "",
                    var security: String? = null,
                    var encryption: String? = null,
                    var flow: String? = null,
                )
            }

            /**
             * users holds user and pass pairs. create never fills them.
             */
            data class ServersBean(
                var address: String = "",
                var port: Int = 0,
                var method: String? = null,
                var password: String? = null,
                var flow: String? = null,
                var users: List<SocksUsersBean>? = null,
            ) {
                data class SocksUsersBean(
                    var user: String = "",
                    var pass: String = "",
                )
            }
        }

        /**
         * network starts as tcp. populateTransportSettings fills only the per-transport bean that
         * matches network, and populateTlsSettings fills tlsSettings or realitySettings, which
         * share one type.
         */
        data class StreamSettingsBean(
            var network: String = NetworkType.TCP.type,
            var security: String? = null,
            var tcpSettings: TcpSettingsBean? = null,
            var kcpSettings: KcpSettingsBean? = null,
            var quicSettings: QuicSettingsBean? = null,
            var grpcSettings: GrpcSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var xhttpSettings: XhttpSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null,
            var realitySettings: TlsSettingsBean? = null,
        ) {
            /**
             * request is set only for an http header over TCP; every other header keeps type
             * "none" and no request.
             */
            data class HeaderBean(var type: String = "none", var request: RequestBean? = null) {
                data class RequestBean(var path: List<String>, var headers: Map<String, List<String>>)
            }

            data class TcpSettingsBean(var header: HeaderBean = HeaderBean())

            data class KcpSettingsBean(var header: HeaderBean = HeaderBean(), var seed: String? = null)

            /**
             * Defaults give no encryption, an empty key and no header.
             */
            data class QuicSettingsBean(var security: String = "none", var key: String = "", var header: HeaderBean = HeaderBean())

            /**
             * multiMode comes out true only when the profile mode is "multi"; "gun" or null give
             * false.
             */
            data class GrpcSettingsBean(var serviceName: String = "", var authority: String? = null, var multiMode: Boolean? = null)

            data class WsSettingsBean(var path: String = "/", var headers: HeadersBean = HeadersBean()) {
                data class HeadersBean(var Host: String? = null)
            }

            /**
             * populateTransportSettings fills only path and host; mode and extra stay null there.
             */
            data class XhttpSettingsBean(var path: String? = null, var host: String? = null, var mode: String? = null, var extra: Any? = null)

            /**
             * One shape for both tlsSettings and realitySettings; blank strings are turned into
             * null before they get here.
             */
            data class TlsSettingsBean(
                var allowInsecure: Boolean = false,
                var serverName: String? = null,
                var alpn: List<String>? = null,
                var fingerprint: String? = null,
                var publicKey: String? = null,
                var shortId: String? = null,
                var spiderX: String? = null,
            )

            /**
             * Fills the settings of the given transport and returns the host that should serve as SNI
             * (the request host of an http header, the gRPC authority, the ws or xhttp host), or null.
             */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?, authority: String?,
            ): String? {
                /**
                 * Only an http header over TCP, gRPC, ws and xhttp ever set this host.
                 */
                var sni: String? = null
                /**
                 * An empty transport means tcp.
                 */
                network = transport.ifEmpty { NetworkType.TCP.type }
                /**
                 * An unknown name such as "h2" takes the TCP branch, while network keeps the name
                 * as given.
                 */
                when (NetworkType.fromString(network)) {
                    NetworkType.TCP -> {
                        val tcp = TcpSettingsBean()
                        // Any header type other than exactly "http" leaves the default header,
                        // type "none".
                        if (headerType == HTTP_HEADER) {
                            // Comma lists are trimmed and blank items dropped: "a.com, b.com,"
                            // gives [a.com, b.com].
                            val hosts = host.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
                            val paths = path.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
                            // An empty path list becomes ["/"], and the Host header is sent only
                            // when there is at least one host.
                            tcp.header = HeaderBean(
                                HTTP_HEADER,
                                HeaderBean.RequestBean(paths.ifEmpty { listOf("/") }, if (hosts.isEmpty()) mapOf() else mapOf("Host" to hosts))
                            )
                            // With several hosts, the first becomes the SNI.
                            sni = hosts.firstOrNull()
                        }
                        tcpSettings = tcp
                    }
                    // A null or empty header type becomes "none", and an empty seed becomes null.
                    NetworkType.KCP -> kcpSettings = KcpSettingsBean(HeaderBean(headerType.orEmpty().ifEmpty { "none" }), seed?.ifEmpty { null })
                    // An empty QUIC security becomes "none" and a null key becomes "".
                    NetworkType.QUIC -> quicSettings = QuicSettingsBean(
                        quicSecurity.orEmpty().ifEmpty { "none" }, key.orEmpty(), HeaderBean(headerType.orEmpty().ifEmpty { "none" })
                    )
                    NetworkType.GRPC -> {
                        // An empty authority becomes null in both places, so it gives no SNI
                        // either.
                        grpcSettings = GrpcSettingsBean(serviceName.orEmpty(), authority?.ifEmpty { null }, mode == "multi")
                        sni = authority?.ifEmpty { null }
                    }
                    NetworkType.WS -> {
                        // A null or empty path falls back to "/".
                        wsSettings = WsSettingsBean(path?.ifEmpty { null } ?: "/", WsSettingsBean.HeadersBean(host?.ifEmpty { null }))
                        sni = host?.ifEmpty { null }
                    }
                    NetworkType.XHTTP, NetworkType.SPLIT_HTTP -> {
                        // splithttp is stored as xhttp, so both names produce the same settings.
                        network = NetworkType.XHTTP.type
                        xhttpSettings = XhttpSettingsBean(path?.ifEmpty { null } ?: "/", host?.ifEmpty { null })
                        sni = host?.ifEmpty { null }
                    }
                }
                return sni
            }

            /** Sets the security layer: the TLS value fills tlsSettings, the REALITY value fills realitySettings, anything else leaves none. */
            fun populateTlsSettings(
                streamSecurity: String, allowInsecure: Boolean, sni: String?, fingerprint: String?, alpns: String?,
                publicKey: String?, shortId: String?, spiderX: String?,
            ) {
                // An empty security becomes null, and the when below then sets neither bean.
                security = streamSecurity.ifEmpty { null }
                // Built every time, but kept only for TLS or REALITY. An alpns value of "h2,
                // http/1.1," becomes [h2, http/1.1], and a blank one becomes null.
                val bean = TlsSettingsBean(
                    allowInsecure = allowInsecure,
                    serverName = sni?.ifEmpty { null },
                    alpn = alpns?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.ifEmpty { null },
                    fingerprint = fingerprint?.ifEmpty { null },
                    publicKey = publicKey?.ifEmpty { null },
                    shortId = shortId?.ifEmpty { null },
                    spiderX = spiderX?.ifEmpty { null },
                )
                // There is no else branch, so any other value leaves tlsSettings and
                // realitySettings as they were.
                when (streamSecurity) {
                    TLS -> tlsSettings = bean
                    // REALITY always gets allowInsecure false, whatever was passed in.
                    REALITY -> realitySettings = bean.copy(allowInsecure = false)
                }
            }

            companion object {
                /**
                 * Header type that turns on the http request header for TCP.
                 */
                const val HTTP_HEADER = "http"
                /**
                 * Compared with streamSecurity in populateTlsSettings.
                 */
                val TLS: String = StringDecoder.decode("", "")
                val REALITY: String = StringDecoder.decode("", "")
            }
        }
    }

    companion object {
        /** The protocol name of a kind of profile in the core's config. */
        fun protocolOf(configType: EConfigType): String = when (configType) {
            EConfigType.SHADOWSOCKS -> "shadowsocks"
            else -> configType.protocolScheme.removeSuffix("://")
        }
    }
}
