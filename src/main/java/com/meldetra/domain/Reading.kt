package com.meldetra.domain

import java.time.Instant

/**
 * The outcome of one check of the positions.
 */
sealed interface Reading {
    /** Watched positions as of the given server time. */
    data class Live(val watched: List<Watched>, val serverTime: Instant) : Reading

    /** There are no positions. */
    data object NoPositions : Reading

    /** The positions could not be checked. */
    data object CouldNotCheck : Reading
}
