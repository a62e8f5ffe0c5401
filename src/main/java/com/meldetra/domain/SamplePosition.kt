package com.meldetra.domain

/**
 * The fixture position shown in sample mode.
 *
 * It's a full [Watched], computed this frame the same way the real thing
 * is. Only the price driving it ([samplePrice]) is faked.
 */
data class SamplePosition(val position: PositionDto) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString leave it out; it is always
     * true.
     */
    val isSample: Boolean = true

    /** This frame's position: computed distance/level, faked price. */
    fun at(elapsedMs: Long): Watched =
        requireNotNull(validate(position.copy(oraclePrice = samplePrice(elapsedMs))))
}
