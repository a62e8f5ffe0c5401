package com.meldetra.domain

import kotlin.math.PI
import kotlin.math.cos

/** The one fixture position the sample view animates. See [SamplePosition]. */
val samplePosition: SamplePosition = SamplePosition(
    PositionDto(
        "jupiter-perps",
        "SAMPLE",
        "SOL",
        "long",
        86.0,
        300.0,
        96.28,
        0.0,
        0.0,
        73.0, // overwritten per frame by SamplePosition.at
        "sample",
        58.4,
        "https://jup.ag/perps",
    ),
)

/**
 * Where the sample price is at this moment of the 40s cycle: $68 baseline,
 * a $5 swing, one full cycle every 40 seconds.
 */
fun samplePrice(elapsedMs: Long): Double {
    // floorMod keeps the phase in 0..39999 even for negative elapsedMs. At 0ms cos is 1, giving
    // $73; at 20000ms it gives $63.
    return 68 + 5 * cos(Math.floorMod(elapsedMs, 40000L) * (2 * PI) / 40000.0)
}
