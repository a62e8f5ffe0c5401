package com.meldetra.wallet

/** The first and last four characters of an address, e.g. "7xKX…gAsU". */
fun shortAddress(address: String): String = address.take(4) + "…" + address.takeLast(4)
