package com.meldetra.domain

import java.util.Locale
import kotlin.math.floor

fun distanceText(distance: Double): String {
    if (!distance.isFinite()) return "–"
    // Negative distances show as 0. For example, 0.1234 gives 12 and 0.0567 gives 5.6.
    val percent = distance.coerceAtLeast(0.0) * 100
    if (percent == 0.0) return "0"

    // Values are truncated, never rounded up, so the shown distance is never larger than the real one.
    return if (percent >= 10) floor(percent).toLong().toString()
    else "%.1f".format(Locale.US, floor(percent * 10) / 10)
}

fun sentence(watched: Watched): String {
    val direction = if (watched.position.side == "long") "drop" else "rise"
    return "${watched.position.asset} can $direction ${distanceText(watched.distance)}%"
}

/**
 * Uses thousands separators and two decimals. For example, 1234.5 gives $1,234.50.
 */
fun usd(value: Double): String = "\$%,.2f".format(Locale.US, value)
