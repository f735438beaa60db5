package com.belvetec.ang.dto

/** One row of the server list: a profile and its id in the store. */
data class ServersCache(val guid: String, val profile: ProfileItem)
