package com.belvetec.ang.dto

/** The JSON object a vmess:// link carries in Base64. */
data class VmessQRCode(
    var ps: String = "",
    var add: String = "",
    var port: String = "",
    var id: String = "",
    var scy: String = "",
    var net: String = "",
    var type: String = "",
    var host: String = "",
    var path: String = "",
    var tls: String = "",
    var sni: String = "",
    var alpn: String = "",
    var fp: String = "",
)
