package com.meldetra.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.meldetra.MainActivity
import com.meldetra.R
import com.meldetra.data.DirectChainReader
import com.meldetra.data.Prefs
import com.meldetra.domain.AlertGate
import com.meldetra.domain.Freshness
import com.meldetra.domain.Level
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.domain.freshness
import com.meldetra.ui.LocalAnimatedScope
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.bubbleUi
import com.meldetra.ui.closestPosition
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.Panel
import com.meldetra.ui.components.TextAction
import com.meldetra.ui.theme.MeldetraTheme
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.raised
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps watching the saved wallet in the foreground: re-reads its positions, shows the bubble
 * over other apps, opens the panel on tap, and posts an alert when the closest position's level
 * rises and holds.
 */
class WatchService : Service() {

    private companion object {
        const val STATUS_CHANNEL = "status"
        const val ALERTS_CHANNEL = "alerts"
        const val STATUS_NOTIFICATION_ID = 1
        const val ALERT_NOTIFICATION_ID = 2

        /** Time between reads; shorter than the 30 s a reading stays fresh. */
        const val READ_INTERVAL_MS = 10_000L

        /** Opened from the panel when no position has a link of its own. */
        const val JUPITER_URL = "https://jup.ag/perps"

        /** The Bubble's circle. */
        const val BUBBLE_DIAMETER_DP = 56f
    }

    private lateinit var prefs: Prefs
    private lateinit var windowManager: WindowManager
    private lateinit var notifications: NotificationManager
    private val reader = DirectChainReader()
    private val gate = AlertGate(AlertClock)
    private val scope = MainScope()

    // The reading the bubble and panel show, and when it was read. Null until the first read.
    private var reading by mutableStateOf<Reading?>(null)
    private var readAtMs by mutableStateOf<Long?>(null)
    private var nowMs by mutableLongStateOf(System.currentTimeMillis())
    // The result of the latest read, which the status notification shows.
    private var latest: Reading? = null
    private var expandedPosition by mutableStateOf<String?>(null)

    private val owners = mutableMapOf<View, OverlayOwner>()
    private var bubble: ComposeView? = null
    private var panel: ComposeView? = null
    private lateinit var bubbleParams: WindowManager.LayoutParams

    // Where the current touch went down, and where the bubble was then.
    private var downX = 0f
    private var downY = 0f
    private var downAt = OverlayPosition(0, 0)
    private var dragging = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        notifications = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notifications.createNotificationChannel(
            NotificationChannel(
                STATUS_CHANNEL,
                getString(R.string.notification_channel_status),
                NotificationManager.IMPORTANCE_LOW,
            )
        )
        notifications.createNotificationChannel(
            NotificationChannel(
                ALERTS_CHANNEL,
                getString(R.string.notification_channel_alerts),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        scope.launch {
            while (true) {
                val address = prefs.walletAddress
                val result = if (address == null) {
                    Reading.CouldNotCheck
                } else {
                    withContext(Dispatchers.IO) { reader.positions(address) }
                }
                show(result)
                delay(READ_INTERVAL_MS)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start, including a repeated one from the activity or on boot, must be answered with
        // startForeground.
        startForeground(STATUS_NOTIFICATION_ID, statusNotification(latest))
        // A hidden bubble stays away until Home turns it on again, which clears hidden and starts
        // the service again.
        if (!prefs.hidden && bubble == null) showBubble()
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        closePanel()
        bubble?.let { removeOverlay(it) }
        bubble = null
        super.onDestroy()
    }

    private fun show(result: Reading) {
        nowMs = System.currentTimeMillis()
        latest = result
        // A failed read keeps the last live reading, which then ages through stale to unknown.
        if (result != Reading.CouldNotCheck || reading !is Reading.Live) {
            reading = result
            readAtMs = nowMs
        }
        notifications.notify(STATUS_NOTIFICATION_ID, statusNotification(result))
        val closest = (result as? Reading.Live)?.let { closestPosition(it) } ?: return
        val transition = gate.observe(closest.level) ?: return
        if (transition.alert) postAlert(transition.current, closest)
    }

    private fun ageSeconds(): Long? = readAtMs?.let { (nowMs - it) / 1_000 }

    private fun currentFreshness(): Freshness = ageSeconds()?.let { freshness(it) } ?: Freshness.Unknown

    private fun statusNotification(result: Reading?): Notification =
        Notification.Builder(this, STATUS_CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(
                when (result) {
                    // Before the first read there is nothing to say yet.
                    null -> null
                    is Reading.Live -> closestPosition(result)?.let { positionText(R.string.notification_body, it) }
                    Reading.NoPositions -> getString(R.string.status_all_clear)
                    Reading.CouldNotCheck -> getString(R.string.status_could_not_check)
                }
            )
            .setOngoing(true)
            .build()

    private fun postAlert(level: Level, closest: Watched) {
        val title = if (level == Level.Danger) R.string.notification_danger_title else R.string.notification_caution_title
        val details = PendingIntent.getActivity(this, 0, appIntent(), PendingIntent.FLAG_IMMUTABLE)
        val notification = Notification.Builder(this, ALERTS_CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(getString(title))
            .setContentText(positionText(R.string.notification_alert_body, closest))
            .addAction(
                Notification.Action.Builder(
                    Icon.createWithResource(this, R.drawable.ic_launcher_foreground),
                    getString(R.string.notification_details),
                    details,
                ).build()
            )
            .setAutoCancel(true)
            .build()
        notifications.notify(ALERT_NOTIFICATION_ID, notification)
    }

    // Asset, side and distance, in the order the bubble's descriptions take them.
    private fun positionText(id: Int, watched: Watched): String =
        getString(id, watched.position.asset, watched.position.side, distanceText(watched.distance))

    private fun appIntent() = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun showBubble() {
        bubbleParams = overlayParams().apply { gravity = Gravity.TOP or Gravity.START }
        val reducedMotion = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
        val view = addOverlay(bubbleParams) {
            CompositionLocalProvider(LocalReducedMotion provides reducedMotion) {
                // The visibility scope lets the bubble rotate through its positions and pulse.
                AnimatedVisibility(visible = true) {
                    CompositionLocalProvider(LocalAnimatedScope provides this) {
                        Bubble(
                            bubbleUi(reading ?: Reading.CouldNotCheck, currentFreshness()),
                            Modifier.padding(Space.sm),
                        )
                    }
                }
            }
        }
        bubble = view
        view.setOnTouchListener { _, event -> onBubbleTouch(view, event) }
        // The size is known only after layout, and changes with the bubble's tag, so the bubble is
        // placed again at rest whenever its size changes.
        view.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!dragging && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) placeBubble()
        }
        placeBubble()
    }

    private fun onBubbleTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                downAt = OverlayPosition(bubbleParams.x, bubbleParams.y)
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                // Movement within the touch slop still counts as a tap.
                if (!dragging && hypot(dx, dy) < ViewConfiguration.get(this).scaledTouchSlop) return true
                dragging = true
                moveBubble(bounds(view).clampDrag(downAt.x + dx.roundToInt(), downAt.y + dy.roundToInt()))
            }
            MotionEvent.ACTION_UP -> if (dragging) snapBubble(view) else if (panel == null) openPanel() else closePanel()
            MotionEvent.ACTION_CANCEL -> if (dragging) snapBubble(view)
        }
        return true
    }

    /** Saves the side nearer to the released bubble and its height, then rests it there. */
    private fun snapBubble(view: View) {
        dragging = false
        val bounds = bounds(view)
        prefs.bubbleSide = if (bubbleParams.x - bounds.minX < bounds.maxX - bubbleParams.x) Prefs.SIDE_LEFT else Prefs.SIDE_RIGHT
        // Prefs clamps the fraction to 0..1; with no room to move it is 0.
        val range = bounds.maxY - bounds.minY
        prefs.bubbleYFraction = if (range > 0) (bubbleParams.y - bounds.minY).toFloat() / range else 0f
        placeBubble()
    }

    /** Rests the bubble at the saved side and height. */
    private fun placeBubble() {
        val view = bubble ?: return
        val bounds = bounds(view)
        val x = if (prefs.bubbleSide == Prefs.SIDE_LEFT) bounds.minX else bounds.maxX
        val y = bounds.minY + (prefs.bubbleYFraction * (bounds.maxY - bounds.minY)).roundToInt()
        moveBubble(bounds.clampResting(x, y))
    }

    private fun moveBubble(to: OverlayPosition) {
        val view = bubble ?: return
        bubbleParams.x = to.x
        bubbleParams.y = to.y
        windowManager.updateViewLayout(view, bubbleParams)
    }

    private fun bounds(view: View): OverlayBounds {
        val screen = Rect()
        val insets = Rect()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            screen.set(metrics.bounds)
            val bars = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
            )
            insets.set(bars.left, bars.top, bars.right, bars.bottom)
        } else {
            // Before Android 11 a service gets the whole display and no insets.
            val size = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(size)
            screen.set(0, 0, size.x, size.y)
        }
        val padding = px(Space.sm)
        val diameter = px(Dp(BUBBLE_DIAMETER_DP))
        // Before its first layout the view is taken to be the circle within its padding. The
        // circle is centred over the tag below it.
        val contentWidth = (view.width - 2 * padding).coerceAtLeast(diameter)
        val contentHeight = (view.height - 2 * padding).coerceAtLeast(diameter)
        return OverlayBounds.calculate(
            screenWidth = screen.width(),
            screenHeight = screen.height(),
            leftInset = insets.left,
            topInset = insets.top,
            rightInset = insets.right,
            bottomInset = insets.bottom,
            margin = px(Space.lg),
            shadowPadding = padding,
            circleLeft = padding + (contentWidth - diameter) / 2,
            diameter = diameter,
            contentHeight = contentHeight,
            contentLeft = padding,
            contentWidth = contentWidth,
        )
    }

    private fun px(dp: Dp): Int = (dp.value * resources.displayMetrics.density).roundToInt()

    private fun openPanel() {
        nowMs = System.currentTimeMillis()
        panel = addOverlay(overlayParams().apply { gravity = Gravity.CENTER }) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Space.sm)) {
                Panel(
                    reading = reading ?: Reading.CouldNotCheck,
                    freshness = currentFreshness(),
                    ageSeconds = ageSeconds(),
                    onOpenJupiter = ::openJupiter,
                    onMore = ::openApp,
                    expandedPosition = expandedPosition,
                    onTogglePosition = { expandedPosition = if (expandedPosition == it) null else it },
                )
                Surface(shape = RoundedCornerShape(Radius.pill), color = raised) {
                    Row {
                        TextAction(stringResource(R.string.hide_bubble), ::hideBubble)
                        TextAction(stringResource(R.string.dismiss_panel), ClosePanelAction(this@WatchService))
                    }
                }
            }
        }
    }

    internal fun closePanel() {
        panel?.let { removeOverlay(it) }
        panel = null
        expandedPosition = null
    }

    /** Opens the link of the position the panel leads with, or Jupiter's perps page. */
    private fun openJupiter() {
        val link = (reading as? Reading.Live)?.watched?.firstOrNull()?.position?.link ?: JUPITER_URL
        startActivity(
            Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(link)), getString(R.string.open_jupiter))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        closePanel()
    }

    private fun openApp() {
        startActivity(appIntent())
        closePanel()
    }

    /** Removes the bubble until it is turned on again from Home; watching and alerts go on. */
    private fun hideBubble() {
        closePanel()
        bubble?.let { removeOverlay(it) }
        bubble = null
        prefs.hidden = true
    }

    private fun overlayParams() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        // Screen coordinates, and the shadow padding may reach past the screen's edges.
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT,
    )

    private fun addOverlay(params: WindowManager.LayoutParams, content: @Composable () -> Unit): ComposeView {
        val owner = OverlayOwner()
        owner.create()
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(owner)
            setViewTreeSavedStateRegistryOwner(owner)
            addOnAttachStateChangeListener(OverlayAttachListener(owner))
            setContent { MeldetraTheme(content) }
        }
        owners[view] = owner
        windowManager.addView(view, params)
        return view
    }

    private fun removeOverlay(view: View) {
        windowManager.removeView(view)
        // The view detaches later; OverlayOwner stays destroyed through that late pause.
        owners.remove(view)?.destroy()
    }
}
