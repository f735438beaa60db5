package com.belvetec.ang.dto

/** A stored subscription; its filter is a pattern that the remarks of imported profiles must contain. */
data class SubscriptionItem(
    var filter: String? = null,
)
