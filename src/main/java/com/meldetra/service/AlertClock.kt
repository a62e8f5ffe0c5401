/*
 * Supplies the current wall-clock time in milliseconds as a callable function.
 */
package com.meldetra.service

internal object AlertClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
