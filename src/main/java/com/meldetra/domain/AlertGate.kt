package com.meldetra.domain

/** Reports a level change only once it has held for [holdMillis]; [Transition.alert] is true when the level rose. */
class AlertGate(private val clock: () -> Long, private val holdMillis: Long = 20_000L) {
    data class Transition(val previous: Level, val current: Level, val alert: Boolean)
    private var baseline: Level? = null
    private var candidate: Level? = null
    private var candidateSince = 0L

    fun observe(current: Level): Transition? {
        // The first level only sets the baseline and is never reported.
        val base = baseline ?: run { baseline = current; return null }
        if (current == base) { candidate = null; return null }
        // A new pending level restarts the hold, so levels that keep alternating are never
        // reported.
        if (current != candidate) { candidate = current; candidateSince = clock(); return null }
        if (clock() - candidateSince < holdMillis) return null
        baseline = current
        candidate = null
        return Transition(base, current, current.ordinal > base.ordinal)
    }
}
