package com.belvetec.ang.dto

/** A stored routing rule set: domains and IPs sent to one outbound. */
data class RulesetItem(
    var outboundTag: String = "",
    var domain: List<String>? = null,
    var ip: List<String>? = null,
    var enabled: Boolean = true,
)
