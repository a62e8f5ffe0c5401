/*
 * Starts WatchService under Robolectric with a live wallet saved and ledgers holding one ETH
 * short. It checks the status notification, the alert, the bubble and panel overlays, and the boot
 * receiver. Reads run on real threads, so until() alternates looper time with real sleeps. Touch
 * tests dispatch MotionEvents straight to the overlay view, and panel buttons are pressed through
 * Compose semantics nodes. start() remembers its controller so that stop() can destroy the service
 * after each test.
 */
package com.meldetra.service

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.meldetra.R
import com.meldetra.chain.ChainStandIn
import com.meldetra.chain.ETH_MINT
import com.meldetra.chain.SAMPLE_WALLET
import com.meldetra.chain.TestLedger
import com.meldetra.chain.USDC_MINT
import com.meldetra.data.Prefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * WatchService started as the app starts it, reading the chain stand-in. The app's packages are
 * instrumented so that their wall clock is Robolectric's, which the tests move on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.meldetra"])
class WatchServiceTest {
    @get:Rule val chain = ChainStandIn()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)
    private val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The sample wallet holding one ETH short (entry 3000, liquidation 3068.2). */
    private fun ethShort(price: Double) = TestLedger().apply {
        val eth = custody("ETH", ETH_MINT, false, price)
        val usdc = custody("USDC", USDC_MINT, true, 1.0)
        position(SAMPLE_WALLET, eth, usdc, "short", 3_000.0, 3_000.0, 100.0)
    }

    /**
     * Every test begins with the sample wallet saved in live mode and the ETH oracle at 3_010.
     */
    @Before fun saveLiveWallet() {
        prefs.walletAddress = SAMPLE_WALLET
        prefs.mode = Prefs.MODE_LIVE
        chain.serve(ethShort(3_010.0))
    }

    private var service: ServiceController<WatchService>? = null

    /**
     * Calls create, then sends a start command with start id 1; the controller is kept for stop().
     */
    private fun start(): ServiceController<WatchService> =
        Robolectric.buildService(WatchService::class.java).create().startCommand(0, 1).also { service = it }

    @After fun stop() {
        service?.destroy()
    }

    /** Runs the main looper until [done] holds; reads run on other threads in real time. */
    private fun until(done: () -> Boolean) {
        // 200 rounds of 20 ms of looper time plus a 20 ms sleep allow about 4 s of real time
        // before the AssertionError.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    /**
     * Notification id 1 carries the status text; id 2, read by alert(), is the alert.
     */
    private fun statusText() = notifications.activeNotifications.firstOrNull { it.id == 1 }
        ?.notification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun alert() = notifications.activeNotifications.firstOrNull { it.id == 2 }?.notification

    private fun overlays(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views

    private fun nodes(view: View): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        // Before the overlay's first child is a composed root, the list is empty and callers of
        // until() keep waiting.
        val root = (view as ViewGroup).getChildAt(0) as? ViewRootForTest ?: return emptyList()
        return all(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun descriptions(view: View) = nodes(view).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /**
     * Finds the first node whose text is exactly text, walks up its parents to the nearest node
     * with OnClick and runs that action; it throws if either node is missing.
     */
    private fun click(view: View, text: String) = nodes(view)
        .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .let { node -> generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config } }
        .config[SemanticsActions.OnClick].action!!.invoke()

    /**
     * All events share one down time, with event times 1 ms apart. The first point is DOWN, the
     * last is UP and any between are MOVE, so two equal points make a tap.
     */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0))
        }
        // Lets work posted on the main looper run before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun startShowsStatusNotificationAndBubbleWithClosestDistance() {
        val service = start().get()
        // With liquidation at 3_068.2, the distance at 3_010 is 58.2 / 3_010 ≈ 1.93 %, shown
        // truncated as 1.9.
        val body = app.getString(R.string.notification_body, "ETH", "short", "1.9")
        until { statusText() == body }
        assertEquals(app.getString(R.string.notification_title), shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        until { app.getString(R.string.bubble_content_description, "ETH", "short", "1.9") in descriptions(overlays().single()) }
    }

    @Test fun levelThatRisesAndHoldsPostsAlert() {
        start()
        until { statusText() != null }
        // 3060 puts the short past 80 % of the way to liquidation: Danger.
        chain.serve(ethShort(3_060.0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // (3_068.2 − 3_060) / 3_060 ≈ 0.27 % shows as 0.2.
        until { statusText() == app.getString(R.string.notification_body, "ETH", "short", "0.2") }
        // The new Danger level has not yet held long enough to alert.
        assertNull(alert())
        // Two reads later the level has held for 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        until { alert() != null }
        assertEquals(app.getString(R.string.notification_danger_title), alert()!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_details), alert()!!.actions.single().title)
    }

    @Test fun dragReleasedBubbleSnapsToNearerSideAndIsSaved() {
        start()
        val bubble = overlays().single()
        until { bubble.width > 0 }
        // The x before dragging, compared with the x after the drop.
        val rightX = (bubble.layoutParams as WindowManager.LayoutParams).x
        // DOWN at (300, 100), then MOVE to (0, 400) and UP there: released at the left edge and
        // lower on the screen.
        touch(bubble, 300f to 100f, 0f to 400f, 0f to 400f)
        val params = bubble.layoutParams as WindowManager.LayoutParams
        assertEquals(Prefs.SIDE_LEFT, prefs.bubbleSide)
        assertTrue(params.x < rightX / 4)
        assertTrue(prefs.bubbleYFraction > 0.4f)
    }

    @Test fun tapOpensPanelAndClosePanelClosesIt() {
        start()
        val bubble = overlays().single()
        // Two equal points give a tap, which adds the panel as a second overlay.
        touch(bubble, 40f to 40f, 40f to 40f)
        val panel = overlays().single { it !== bubble }
        // Waits until the panel's Compose content has more than its root node.
        until { nodes(panel).size > 1 }
        click(panel, app.getString(R.string.dismiss_panel))
        assertEquals(listOf(bubble), overlays())
    }

    @Test fun hidingRemovesBubbleUntilTurnedOnAgain() {
        val service = start()
        touch(overlays().single(), 40f to 40f, 40f to 40f)
        val panel = overlays().last()
        until { nodes(panel).size > 1 }
        click(panel, app.getString(R.string.hide_bubble))
        assertEquals(emptyList<View>(), overlays())
        assertTrue(prefs.hidden)
        // Home turns it on again: hidden cleared, then the service is started again.
        prefs.hidden = false
        // A second start command, with id 2, brings the bubble back once hidden is false.
        service.startCommand(0, 2)
        assertEquals(1, overlays().size)
    }

    @Test fun stopServiceRemovesOverlay() {
        val service = start()
        assertEquals(1, overlays().size)
        service.destroy()
        assertEquals(emptyList<View>(), overlays())
    }

    @Test fun bootStartsServiceOnlyWhenAllowed() {
        fun started(action: String): Boolean {
            BootReceiver().onReceive(app, Intent(action))
            // nextStartedService removes the intent it returns, so each call sees only the start
            // caused by its own broadcast.
            return shadowOf(app).nextStartedService?.component?.className == WatchService::class.java.name
        }
        ShadowSettings.setCanDrawOverlays(true)
        // Boot completion and package replacement start the service; an unrelated action does not.
        assertTrue(started(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(started(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertFalse(started(Intent.ACTION_TIME_CHANGED))
        // Disabled watching, overlays that are not allowed, and mode NONE each stop the start on
        // boot on their own.
        prefs.watchingEnabled = false
        assertFalse(started(Intent.ACTION_BOOT_COMPLETED))
        prefs.watchingEnabled = true
        ShadowSettings.setCanDrawOverlays(false)
        assertFalse(started(Intent.ACTION_BOOT_COMPLETED))
        ShadowSettings.setCanDrawOverlays(true)
        prefs.mode = Prefs.MODE_NONE
        assertFalse(started(Intent.ACTION_BOOT_COMPLETED))
    }
}
