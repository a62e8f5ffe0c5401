package com.meldetra.domain

/**
 * A position together with its distance, how far it has travelled, and
 * its level.
 */
data class Watched(
    val position: PositionDto,
    val distance: Double,
    val travelled: Double,
    val level: Level,
)
