/*
 * Feeds AlertGate levels at chosen times through a clock that reads now, and checks that a change
 * is reported only once it has held for 20 s, with an alert only when the level rises.
 */
package com.meldetra.service

import com.meldetra.domain.AlertGate
import com.meldetra.domain.Level
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AlertGateTest {
    private var now = 0L
    private val gate = AlertGate({ now })

    /**
     * Sets the time before observing, because the gate reads it through the lambda during observe.
     */
    private fun at(ms: Long, level: Level): AlertGate.Transition? {
        now = ms
        return gate.observe(level)
    }

    @Test fun changeIsReportedOnceItHoldsAndAlertsOnlyWhenRising() {
        assertNull(at(0, Level.Safe))
        assertNull(at(1_000, Level.Caution))
        assertNull(at(20_999, Level.Caution))
        // Caution first seen at 1_000 is reported at 21_000, 20 s later, but not at 20_999.
        assertEquals(AlertGate.Transition(Level.Safe, Level.Caution, alert = true), at(21_000, Level.Caution))
        assertNull(at(22_000, Level.Caution))
        assertNull(at(23_000, Level.Safe))
        // Safe holds from 23_000 to 43_000, and falling back reports alert = false.
        assertEquals(AlertGate.Transition(Level.Caution, Level.Safe, alert = false), at(43_000, Level.Safe))
    }

    @Test fun alternatingLevelsOrAReturnToBaselineRestartTheHold() {
        assertNull(at(0, Level.Safe))
        // Switching levels every 10 s never lets any level hold for 20 s.
        for (t in 1..10) assertNull(at(t * 10_000L, if (t % 2 == 0) Level.Danger else Level.Caution))
        assertNull(at(110_000, Level.Safe))
        assertNull(at(120_000, Level.Caution))
        // Going back to Safe at 125_000 restarts the hold, so Caution seen from 130_000 is
        // reported at 150_000.
        assertNull(at(125_000, Level.Safe))
        assertNull(at(130_000, Level.Caution))
        assertNull(at(149_999, Level.Caution))
        assertEquals(Level.Caution, at(150_000, Level.Caution)?.current)
    }
}
