package com.meldetra.chain

import java.math.BigInteger

/** Parsed Position state; USD amounts and the price carry 6 decimals. */
data class PerpsPosition(
    val address: String,
    val owner: String,
    val custody: String,
    val collateralCustody: String,
    val side: String,
    val price: BigInteger,
    val sizeUsd: BigInteger,
    val collateralUsd: BigInteger,
    val cumulativeInterestSnapshot: BigInteger,
)
