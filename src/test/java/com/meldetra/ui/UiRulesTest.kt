/*
 * Checks the pure rules behind the screens and the bubble: which position the bubble shows and
 * which it rotates, how distances and USD amounts are written, how age maps to freshness, and the
 * sample position's cycle. One test checks that the typography is complete when TypeRamp is the
 * first theme class to load. The helpers build Watched values around a fixed PositionDto, so only
 * asset, distance, travelled share and level vary.
 */
package com.meldetra.ui

import com.meldetra.domain.Freshness
import com.meldetra.domain.Level
import com.meldetra.domain.PositionDto
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.domain.freshness
import com.meldetra.domain.samplePosition
import com.meldetra.domain.usd
import java.io.File
import java.net.URLClassLoader
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the screens and the bubble rest on. */
class UiRulesTest {
    @Test fun themeTypographyIsWholeWhenTypeRampLoadsFirst() {
        // A fresh class loader, so TypeRamp is the first of the theme's type classes to load.
        val classPath = System.getProperty("java.class.path").split(File.pathSeparator).map { File(it).toURI().toURL() }
        // With the platform loader as parent, the app classes load again from classPath instead of
        // coming from the loader running this test.
        val loader = URLClassLoader(classPath.toTypedArray(), ClassLoader.getPlatformClassLoader())
        Class.forName("com.meldetra.ui.theme.TypeRamp", true, loader)
        // Reflection is needed because these classes belong to the new loader, not to the test's.
        val typography = loader.loadClass("com.meldetra.ui.theme.TypeKt").getMethod("getMeldetraTypography").invoke(null)
        assertNotNull(typography.javaClass.getMethod("getHeadlineSmall").invoke(typography))
    }

    /**
     * travelled defaults to 0.25; the bubble cushions below are 1 − travelled, such as 0.75 for
     * SOL.
     */
    private fun watched(asset: String, distance: Double, level: Level, travelled: Double = 0.25) = Watched(
        PositionDto("jupiter-perps", asset, asset, "long", 1.0, 1.0, 1.0, 0.0, 0.0, 1.0, "oracle", 1.0, ""),
        distance, travelled, level,
    )

    /**
     * The reading time is fixed at the epoch.
     */
    private fun live(vararg watched: Watched) = Reading.Live(watched.toList(), Instant.EPOCH)

    private val sol = watched("SOL", 0.04, Level.Safe)
    private val eth = watched("ETH", 0.30, Level.Caution, 0.6)
    private val btc = watched("BTC", 0.12, Level.Danger, 0.9)

    @Test fun bubbleWithoutLiveClosestPositionOrKnownFreshnessIsIdleOrUnknown() {
        // No positions gives an idle bubble with a full cushion, while a failed read, an empty
        // live list or unknown freshness gives an unknown bubble with zero.
        assertEquals(BubbleUi("–", BubbleState.Idle, 1f), bubbleUi(Reading.NoPositions, Freshness.Fresh))
        val unknown = BubbleUi("–", BubbleState.Unknown, 0f)
        assertEquals(unknown, bubbleUi(Reading.CouldNotCheck, Freshness.Fresh))
        assertEquals(unknown, bubbleUi(live(), Freshness.Fresh))
        assertEquals(unknown, bubbleUi(live(sol), Freshness.Unknown))
    }

    @Test fun bubbleShowsClosestPositionAndRotatesUnsafeOnesOnlyWhenFreshAndSeveral() {
        val closest = BubbleUi("4.0", BubbleState.Safe, 0.75f, asset = "SOL", side = "long")
        val rotation = listOf(
            BubbleUi("12", BubbleState.Danger, 0.1f, asset = "BTC", side = "long"),
            BubbleUi("30", BubbleState.Caution, 0.4f, asset = "ETH", side = "long"),
        )
        // SOL at 0.04 is the closest and shows 4.0; only BTC and ETH rotate, BTC first even though
        // ETH is listed first. Rounding to hundredths lets float cushions such as 1 − 0.9 equal
        // 0.1f.
        assertEquals(closest.copy(rotation = rotation), bubbleUi(live(eth, sol, btc), Freshness.Fresh).roundCushions())
        // One unsafe position is not rotated; a stale reading keeps the distance in the stale colour.
        assertEquals(closest, bubbleUi(live(eth, sol), Freshness.Fresh))
        assertEquals(closest.copy(state = BubbleState.Stale), bubbleUi(live(eth, sol, btc), Freshness.Stale))
    }

    /**
     * Rounds cushions to hundredths, in this object and in every rotated one.
     */
    private fun BubbleUi.roundCushions(): BubbleUi =
        copy(cushion = Math.round(cushion * 100) / 100f, rotation = rotation.map { it.roundCushions() })

    /**
     * Ties on distance go to the earlier entry: twin wins when it is listed before sol.
     */
    @Test fun closestPositionIsTheNearestAndTheFirstListedOnTies() {
        val twin = watched("JUP", 0.04, Level.Safe)
        assertSame(sol, closestPosition(live(eth, sol, twin)))
        assertSame(twin, closestPosition(live(twin, sol)))
    }

    @Test fun distanceIsATruncatedPercentWithOneDecimalBelowTenAndUsdHasSeparators() {
        assertEquals(
            listOf("–", "0", "0", "12", "5.6", "9.9"),
            listOf(Double.NaN, -0.1, 0.0, 0.1299, 0.0567, 0.09999).map(::distanceText),
        )
        assertEquals("\$1,234.50", usd(1234.5))
    }

    @Test fun freshnessIsFreshUpTo30SecondsAndStaleUpTo120() {
        assertEquals(
            listOf(Freshness.Fresh, Freshness.Fresh, Freshness.Stale, Freshness.Stale, Freshness.Unknown),
            listOf(0L, 30L, 31L, 120L, 121L).map(::freshness),
        )
    }

    @Test fun samplePositionStaysValidAndMovesThroughTheLevelsEvery40Seconds() {
        // at throws when the faked price makes the position invalid.
        val cycle = (0L until 40_000L step 250L).map { samplePosition.at(it) }
        assertEquals(Level.Safe, cycle.first().level)
        assertEquals(Level.Danger, samplePosition.at(20_000).level)
        assertTrue(cycle.map { it.distance }.distinct().size > 50)
        // at(40_000) equals at(0), so the cycle repeats every 40 s.
        assertEquals(cycle.first(), samplePosition.at(40_000))
    }
}
