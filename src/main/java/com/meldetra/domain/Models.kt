/*
 * Converts a positions response into a Reading and grades each position's risk. read() rejects
 * unparseable or over-120-second server times, maps an empty list to NoPositions and validates
 * every position. validate() checks prices and side, then derives distance, severity and a Level.
 */
package com.meldetra.domain

import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException
import kotlin.math.abs
import kotlinx.serialization.json.Json

/**
 * Lenient parser that skips fields the DTOs do not declare instead of failing.
 */
val positionJson = Json { ignoreUnknownKeys = true }

fun validate(position: PositionDto): Watched? {
    val numbers = listOf(position.entryPrice, position.oraclePrice, position.liquidationPrice, position.sizeUsd, position.collateralUsd)
    // Zero, negative, NaN or infinite values reject the position, which also keeps the divisions
    // below off zero.
    if (numbers.any { !it.isFinite() || it <= 0 }) return null
    val isBeta = position.protocol == "jupiter-beta"
    val long = position.side == "long"
    if (!long && position.side != "short") return null
    // Non-beta longs must liquidate below entry and shorts above; beta positions skip this and the
    // cross-check.
    if (!isBeta && long && position.liquidationPrice >= position.entryPrice) return null
    if (!isBeta && !long && position.liquidationPrice <= position.entryPrice) return null

    // The reported liquidation price must lie within 5 percent of the one implied by collateral and size.
    if (!isBeta) {
        val inverseLeverage = position.collateralUsd / position.sizeUsd
        // Example: a long with entry 100, collateral 10 and size 50 gives 100 × 0.8 = 80.
        val computed = position.entryPrice * (if (long) 1.0 - inverseLeverage else 1.0 + inverseLeverage)
        if (!computed.isFinite() || abs(computed - position.liquidationPrice) / position.liquidationPrice > 0.05) return null
    }

    val distance = ((if (long) position.oraclePrice - position.liquidationPrice else position.liquidationPrice - position.oraclePrice) / position.oraclePrice).coerceAtLeast(0.0)
    val initialRange = (if (long) position.entryPrice - position.liquidationPrice else position.liquidationPrice - position.entryPrice)
    // Severity is the share of the entry-to-liquidation range already moved against the position,
    // clamped to 0..1; beta positions with no range count as fully severe.
    val severity = if (isBeta && initialRange <= 0) 1.0 else {
        if (long) ((position.entryPrice - position.oraclePrice) / (position.entryPrice - position.liquidationPrice)).coerceIn(0.0, 1.0)
        else ((position.oraclePrice - position.entryPrice) / (position.liquidationPrice - position.entryPrice)).coerceIn(0.0, 1.0)
    }
    // Values within floating-point error of a tier boundary are snapped onto it,
    // so exactly 0.8 stays Caution instead of becoming Danger.
    val graded = when {
        abs(severity - 0.5) < 1e-12 -> 0.5
        abs(severity - 0.8) < 1e-12 -> 0.8
        else -> severity
    }
    val level = when { graded < 0.5 -> Level.Safe; graded <= 0.8 -> Level.Caution; else -> Level.Danger }
    return Watched(position, distance, severity, level)
}

fun read(response: PositionsResponse, now: Instant): Reading {
    val generated = try { Instant.parse(response.serverTime) } catch (e: DateTimeParseException) { return Reading.CouldNotCheck }
    if (Duration.between(generated, now) > Duration.ofSeconds(120)) return Reading.CouldNotCheck
    if (response.positions.isEmpty()) return Reading.NoPositions
    // A single invalid position discards the whole reading by returning from read().
    val validated = response.positions.map { validate(it) ?: return Reading.CouldNotCheck }
    // Most severe level first, then the smallest distance to liquidation.
    return Reading.Live(validated.sortedWith(compareByDescending<Watched> { it.level.ordinal }.thenBy { it.distance }), generated)
}

fun freshness(ageSeconds: Long): Freshness = when {
    // Boundaries are inclusive: exactly 30 seconds is still Fresh, and exactly 120 is Stale.
    ageSeconds <= 30 -> Freshness.Fresh
    ageSeconds <= 120 -> Freshness.Stale
    else -> Freshness.Unknown
}
