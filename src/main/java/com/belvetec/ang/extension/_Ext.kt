package com.belvetec.ang.extension

import java.net.IDN
import java.net.URI

/** The host of a URI in its ASCII (IDN) form, without the brackets of an IPv6 address; "" if it has none. */
val URI.idnHost: String
    get() = IDN.toASCII(host.orEmpty().removePrefix("[").removeSuffix("]"), IDN.ALLOW_UNASSIGNED)
