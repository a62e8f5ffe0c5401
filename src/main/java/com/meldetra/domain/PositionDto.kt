/*
 * Holds one position as plain values: protocol, address, asset, side, USD amounts, prices and a
 * link string.
 */
package com.meldetra.domain

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer; no property has a default, so decoding fails
 * when any field is missing.
 */
@Serializable
data class PositionDto(
    val protocol: String,
    val address: String,
    val asset: String,
    val side: String,
    val entryPrice: Double,
    val sizeUsd: Double,
    val collateralUsd: Double,
    val closeFeeUsd: Double,
    val borrowFeeUsd: Double,
    val oraclePrice: Double,
    val priceSource: String,
    val liquidationPrice: Double,
    val link: String,
)
