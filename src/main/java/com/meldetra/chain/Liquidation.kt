package com.meldetra.chain

import java.math.BigInteger

/** In USD with 6 decimals, like the position's own amounts. */
data class Liquidation(
    val liquidationPrice: BigInteger,
    val closeFeeUsd: BigInteger,
    val borrowFeeUsd: BigInteger,
)
