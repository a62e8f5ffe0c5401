package com.meldetra

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meldetra.chain.ChainStandIn
import com.meldetra.chain.SAMPLE_WALLET
import com.meldetra.chain.sampleLedger
import com.meldetra.data.Prefs
import com.meldetra.service.WatchService
import com.meldetra.wallet.shortAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings

/** The app's jobs through MainActivity as a user meets them, with the chain and wallet stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule val chain = ChainStandIn()
    @get:Rule val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** The closest position of the sample ledger, as its ticket says it. */
    private val closestSentence = "ETH can rise 1.8%"

    @Before fun standIns() {
        chain.serve(sampleLedger())
        System.setProperty(WALLET_PROPERTY, SAMPLE_WALLET)
        rule.mainClock.autoAdvance = false
    }

    @After fun close() {
        System.clearProperty(WALLET_PROPERTY)
        scenario.close()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun string(id: Int) = app.getString(id)

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Moves the Compose and main-looper clocks; chain reads run on other threads, so real time passes too. */
    private fun settle(steps: Int = 10, until: () -> Boolean = { false }) {
        repeat(steps) {
            if (until()) return
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun screenTexts() = rule.onAllNodes(hasText("", substring = true))
        .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun waitFor(text: String) {
        settle(100) { shows(text) }
        if (!shows(text)) throw AssertionError("\"$text\" never showed; on screen: " + screenTexts())
    }

    /** Whether [text] is laid out whole, not cut off or ellipsized. */
    private fun shownWhole(text: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return !layouts.single().hasVisualOverflow
    }

    /** Taps [text] (the topmost one, e.g. a sheet's button) and lets the transition end. */
    private fun tap(text: String) {
        waitFor(text)
        rule.onAllNodesWithText(text).onLast().performClick()
        settle()
    }

    /** Whether WatchService was started since the last look. */
    private fun serviceStarted() = shadowOf(app).allStartedServices.any { it.component?.className == WATCH_SERVICE }
        .also { shadowOf(app).clearStartedServices() }

    private fun serviceStopped() = shadowOf(app).nextStoppedService?.component?.className == WATCH_SERVICE

    private fun tour() {
        launch()
        waitFor(string(R.string.intro_before_title))
        tap(string(R.string.intro_continue))
        waitFor(string(R.string.intro_watches_title))
        tap(string(R.string.intro_continue))
        waitFor(string(R.string.intro_demo_title))
        tap(string(R.string.intro_get_started))
        waitFor(string(R.string.first_launch_headline))
    }

    private fun connectToPositionsFound() {
        launch()
        tap(string(R.string.intro_skip))
        tap(string(R.string.connect_wallet))
        waitFor(string(R.string.turn_on_bubble))
    }

    private fun launchSavedWallet() {
        prefs.walletAddress = SAMPLE_WALLET
        prefs.mode = Prefs.MODE_LIVE
        launch()
        waitFor(string(R.string.disconnect))
    }

    @Test fun tourAdvancesPageByPageToFirstLaunchAndBackReturnsToIntro() {
        tour()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(string(R.string.intro_before_title))
    }

    @Test fun reducedMotionTourFinishes() {
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        tour()
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    @Test fun setupWithoutOverlayGoesThroughSettingsThenNotNowEndsOnHomeWatching() {
        connectToPositionsFound()
        tap(string(R.string.turn_on_bubble))
        waitFor(string(R.string.overlay_setup_title))
        assertTrue(shownWhole(string(R.string.overlay_sheet_body)))
        tap(string(R.string.open_settings))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        // Allowed in system settings, then back in the app.
        ShadowSettings.setCanDrawOverlays(true)
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        assertTrue(serviceStarted())
        tap(string(R.string.bubble_on_next))
        // Not now on the sheet that opens over the screen, then on the screen.
        tap(string(R.string.not_now))
        tap(string(R.string.not_now))
        waitFor(string(R.string.bubble_status_on))
        assertTrue(serviceStarted())
    }

    @Test fun setupWithOverlayAllowedGoesToBubbleOnAndAllowEndsOnHomeWatchingEvenWhenDenied() {
        ShadowSettings.setCanDrawOverlays(true)
        connectToPositionsFound()
        tap(string(R.string.turn_on_bubble))
        assertTrue(serviceStarted())
        tap(string(R.string.bubble_on_next))
        tap(string(R.string.permission_allow))
        // The OS dialog, answered with a denial.
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        waitFor(string(R.string.bubble_status_on))
        assertTrue(serviceStarted())
    }

    @Test fun homeBubbleToggleStopsAndStartsServiceAndDisconnectClearsWallet() {
        ShadowSettings.setCanDrawOverlays(true)
        launchSavedWallet()
        waitFor(closestSentence)
        assertTrue(serviceStarted())
        tap(string(R.string.bubble_title))
        waitFor(string(R.string.bubble_status_off))
        assertTrue(serviceStopped() && !serviceStarted())
        tap(string(R.string.bubble_title))
        waitFor(string(R.string.bubble_status_on))
        assertTrue(serviceStarted())
        tap(string(R.string.disconnect))
        waitFor(string(R.string.first_launch_headline))
        assertTrue(serviceStopped())
        assertNull(prefs.walletAddress)
        assertEquals(Prefs.MODE_NONE, prefs.mode)
    }

    @Test fun homeTryAgainUpdatesReadingInPlace() {
        chain.serve(sampleLedger().apply { oracleAgeSeconds = 121 })
        launchSavedWallet()
        settle(60)
        waitFor(string(R.string.could_not_check_headline))
        chain.serve(sampleLedger())
        tap(string(R.string.try_again))
        waitFor(closestSentence)
        assertTrue(shows(string(R.string.disconnect)))
    }

    @Test fun approvedConnectShowsPositionsFoundThenReopensOnHome() {
        connectToPositionsFound()
        waitFor(shortAddress(SAMPLE_WALLET))
        waitFor(closestSentence)
        scenario.recreate()
        waitFor(string(R.string.disconnect))
        waitFor(shortAddress(SAMPLE_WALLET))
        assertEquals(SAMPLE_WALLET, prefs.walletAddress)
    }

    @Test fun declinedConnectShowsWalletFailedAndTryAgainConnectsAgain() {
        System.clearProperty(WALLET_PROPERTY)
        launch()
        tap(string(R.string.intro_skip))
        tap(string(R.string.connect_wallet))
        waitFor(string(R.string.wallet_failed_headline))
        System.setProperty(WALLET_PROPERTY, SAMPLE_WALLET)
        tap(string(R.string.try_again))
        waitFor(string(R.string.turn_on_bubble))
    }

    private companion object {
        const val WALLET_PROPERTY = "meldetra.wallet.account"
        val WATCH_SERVICE: String = WatchService::class.java.name
    }
}
