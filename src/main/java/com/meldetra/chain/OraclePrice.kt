package com.meldetra.chain

/** An oracle price with its publish time in epoch seconds. */
data class OraclePrice(val price: Double, val timestamp: Long)
