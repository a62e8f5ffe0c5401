package com.meldetra.chain

/** A position PDA that may hold the wallet's position for this custody, collateral and side. */
data class Candidate(
    val address: String,
    val custody: String,
    val collateralCustody: String,
    val side: String,
)
