package com.meldetra.chain

import java.math.BigInteger

/** Parsed Custody state. */
data class Custody(
    val address: String,
    val mint: String,
    val isStable: Boolean,
    val tradeImpactFeeScalar: BigInteger,
    val maxLeverage: BigInteger,
    val owned: BigInteger,
    val locked: BigInteger,
    val cumulativeInterestRate: BigInteger,
    val lastUpdate: Long,
    val hourlyFundingDbps: BigInteger,
    val decreasePositionBps: BigInteger,
    val jumpMinRateBps: BigInteger,
    val jumpMaxRateBps: BigInteger,
    val jumpTargetRateBps: BigInteger,
    val jumpTargetUtilizationRate: BigInteger,
    val dovesAgOracle: String,
    val debt: BigInteger,
    val borrowLendInterestsAccured: BigInteger,
)
