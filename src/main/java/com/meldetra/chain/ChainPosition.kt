package com.meldetra.chain

import com.meldetra.domain.PositionDto

/**
 * A position read from the chain, with the time in epoch seconds of the price it was valued at.
 */
data class ChainPosition(val position: PositionDto, val priceTime: Double)
