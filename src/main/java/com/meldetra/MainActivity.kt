package com.meldetra

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.meldetra.data.DirectChainReader
import com.meldetra.data.Prefs
import com.meldetra.domain.Reading
import com.meldetra.domain.samplePosition
import com.meldetra.service.WatchService
import com.meldetra.ui.AppScreen
import com.meldetra.ui.BubbleOnScreen
import com.meldetra.ui.CouldNotCheckScreen
import com.meldetra.ui.FirstLaunchScreen
import com.meldetra.ui.HomeScreen
import com.meldetra.ui.IntroScreen
import com.meldetra.ui.LoadingScreen
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.NoPositionsScreen
import com.meldetra.ui.NotificationPermissionScreen
import com.meldetra.ui.OverlayPermissionScreen
import com.meldetra.ui.PositionsFoundScreen
import com.meldetra.ui.ScreenHost
import com.meldetra.ui.SplashScreen
import com.meldetra.ui.theme.MeldetraTheme
import com.meldetra.wallet.Base58
import com.meldetra.wallet.shortAddress
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.Solana
import com.solana.mobilewalletadapter.clientlib.TransactionResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The single activity. Hosts the Compose screen flow and the wallet connect.
 */
class MainActivity : ComponentActivity() {

    private companion object {
        /** Read retries before declaring could-not-check. */
        private const val READ_RETRIES = 2
        /**
         * Base delay. Each retry waits this times its retry number.
         */
        private const val READ_RETRY_DELAY_MS = 1500L

        /** How long to wait for the wallet app. */
        private const val WALLET_CONNECT_TIMEOUT_MS = 60_000L
    }

    private lateinit var prefs: Prefs
    private val reader = DirectChainReader()

    /**
     * The wallet connection, on Solana mainnet.
     */
    internal val adapter by lazy {
        MobileWalletAdapter(
            connectionIdentity = ConnectionIdentity(
                identityUri = Uri.parse("https://app.example"),
                iconUri = Uri.parse("favicon.png"),
                identityName = "Meldetra",
            )
        ).apply {
            blockchain = Solana.Mainnet
        }
    }
    internal lateinit var resultSender: ActivityResultSender

    private var screen by mutableStateOf(AppScreen.Splash)

    // Motion memory: show the reduced-motion variant of a screen when system animations
    // are off. Refreshed on resume so it follows a change made in system settings.
    private var reducedMotion by mutableStateOf(false)

    // Latest wallet reading, shown on Home and kept across shell screens.
    private var reading by mutableStateOf<Reading>(Reading.CouldNotCheck)
    // Saved mode: "none" until a wallet connects, then "live".
    internal var appMode by mutableStateOf("none")
        /**
         * Only this activity changes the mode.
         */
        private set

    // Bubble running: watching is on and the overlay permission is granted.
    private var bubbleOn by mutableStateOf(false)

    // A back stack the shell screens push only on forward movement. Transient screens
    // (Splash, Loading, could-not-check) are never pushed, so going back lands on the
    // screen that led to them instead of skipping into a dead state.
    private val backStack = mutableStateListOf<AppScreen>()
    /**
     * Direction of the last move. ScreenHost uses it to pick the transition.
     */
    private var forward by mutableStateOf(true)

    private var walletAddress by mutableStateOf<String?>(null)
    private var walletFailed by mutableStateOf(false)

    // Ticks while the Intro and FirstLaunch screens are showing; drives their sample position.
    internal var elapsedMs by mutableLongStateOf(0L)

    // Shown on the overlay permission screen after a return from system settings that
    // left the overlay still off. Cleared the moment the grant lands.
    private var overlayStillOff by mutableStateOf(false)
    private var homeOverlaySheetVisible by mutableStateOf(false)

    // Incremented when a return from settings leaves the overlay off. The screen uses it
    // as a key to reopen its sheet.
    private var overlaySheetReopenKey by mutableStateOf(0)

    // True only while the app is waiting for the user to return from the notification
    // settings screen. Guards resume from bouncing them back to Home before they see it.
    private var waitingForNotificationSettings = false

    // True only while the app is waiting for the user to return from the overlay settings
    // screen. Lets us land deterministically on the bubble screen on grant.
    private var waitingForOverlay = false
    /**
     * Remembers whether the overlay trip started from the Home sheet, which changes what onResume
     * does.
     */
    private var waitingForOverlayFromHome = false

    // Asks for POST_NOTIFICATIONS; either answer proceeds to the service and Home.
    private val notificationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { startServiceAndShowHome() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        resultSender = ActivityResultSender(this)
        prefs = Prefs(this)
        // Loaded before setContent so the launch decision reads the saved mode.
        appMode = prefs.mode
        // The bubble shows as on only while overlays are granted and watching is enabled.
        bubbleOn = Settings.canDrawOverlays(this) && appMode != "none" && prefs.watchingEnabled
        walletAddress = prefs.walletAddress
        refreshReducedMotion()

        setContent {
            MeldetraTheme {
                CompositionLocalProvider(LocalReducedMotion provides reducedMotion) {
                    // Back returns to the screen that preceded this one. Loading, Home and
                    // the live bubble screen do not go back.
                    val backEnabled = backStack.isNotEmpty() && screen != AppScreen.Loading &&
                        screen != AppScreen.Home && screen != AppScreen.BubbleOn
                    BackHandler(enabled = backEnabled) {
                        forward = false
                        // Pops the screen that navigate last pushed. forward = false makes
                        // ScreenHost play the backward transition.
                        screen = backStack.removeAt(backStack.lastIndex)
                    }

                    // Launch decision. Runs once per composition (this composable lives for the
                    // whole session). A user with no mode goes to the Intro tour; anyone else
                    // lands on Home. The delay keeps the splash legible.
                    LaunchedEffect(Unit) {
                        // Splash shows for 800 ms before the first screen.
                        delay(800)
                        if (appMode == "none") {
                            navigateRoot(AppScreen.Intro, isForward = true)
                        } else {
                            navigateRoot(AppScreen.Home, isForward = true)
                            // showLoading is false so Home stays on screen while the reading
                            // updates in place.
                            if (appMode == "live") refreshPositions(showLoading = false)
                            // Restore the watching service while overlays are still granted.
                            if (Settings.canDrawOverlays(this@MainActivity)) startWatching()
                        }
                    }

                    // Clock for the two auto-advancing screens; one tick loop drives it.
                    LaunchedEffect(screen, appMode) {
                        // Keyed on screen, so the loop is cancelled on leaving these screens and
                        // restarts from 0 ms on each entry. It ticks every 200 ms.
                        if (screen == AppScreen.Intro || screen == AppScreen.FirstLaunch) {
                            val start = System.currentTimeMillis()
                            while (true) {
                                elapsedMs = System.currentTimeMillis() - start
                                delay(200)
                            }
                        }
                    }

                    ScreenHost(screen = screen, forward = forward) { current ->
                        when (current) {
                            AppScreen.Splash -> SplashScreen()
                            // First-launch tour. The watched sample position is derived from
                            // the clock.
                            AppScreen.Intro -> {
                                val watched = samplePosition.at(elapsedMs)
                                IntroScreen(
                                    watched = watched,
                                    onFinish = { navigate(AppScreen.FirstLaunch) },
                                )
                            }
                            // Tapping Connect wallet starts the wallet handoff.
                            AppScreen.FirstLaunch -> {
                                val watched = samplePosition.at(elapsedMs)
                                FirstLaunchScreen(
                                    watched = watched,
                                    onConnectWallet = ::connectWallet,
                                )
                            }
                            AppScreen.Loading -> LoadingScreen()
                            AppScreen.PositionsFound -> {
                                // Only a live reading has positions to show.
                                val live = (reading as? Reading.Live)
                                if (live != null) {
                                    // Empty when no address is saved.
                                    val savedShort = walletAddress?.let { shortAddress(it) }.orEmpty()
                                    PositionsFoundScreen(
                                        reading = live,
                                        onTurnOnBubble = ::beginOverlaySetup,
                                        wallet = savedShort,
                                    )
                                } else {
                                    // Defensive: a flash frame while the result is applied.
                                    LoadingScreen()
                                }
                            }
                            AppScreen.NoPositions -> NoPositionsScreen(
                                onTurnOnBubble = ::beginOverlaySetup,
                            )
                            AppScreen.CouldNotCheck -> CouldNotCheckScreen(
                                walletFailed = walletFailed,
                                onTryAgain = { if (walletFailed) connectWallet() else refreshPositions() },
                            )
                            AppScreen.OverlayPermission -> OverlayPermissionScreen(
                                onOpenSettings = { openOverlaySettings() },
                                onOpenAppInfo = ::openAppInfo,
                                onNotNow = { navigateRoot(AppScreen.Home, isForward = true) },
                                stillOff = overlayStillOff,
                                sheetReopenKey = overlaySheetReopenKey,
                            )
                            // The bubble confirmation moves on to the notification step.
                            AppScreen.BubbleOn -> BubbleOnScreen(
                                onNext = { navigate(AppScreen.NotificationPermission) },
                            )
                            // Moves on to starting the service and showing Home.
                            // Tapping Allow fires the real OS notification dialog.
                            AppScreen.NotificationPermission -> {
                                val watched = samplePosition.at(elapsedMs)
                                NotificationPermissionScreen(
                                    watched = watched,
                                    onAllow = ::requestNotificationPermission,
                                    onDone = ::startServiceAndShowHome,
                                )
                            }
                            AppScreen.Home -> {
                                val walletShort = walletAddress?.let { shortAddress(it) }.orEmpty()
                                HomeScreen(
                                    reading = reading,
                                    wallet = walletShort,
                                    bubbleOn = bubbleOn,
                                    onBubbleChange = ::changeBubbleEnabled,
                                    onRetry = { refreshPositions(showLoading = false) },
                                    onDisconnect = ::disconnect,
                                    overlaySheetVisible = homeOverlaySheetVisible,
                                    onOpenOverlaySettings = { openOverlaySettings(fromHome = true) },
                                    onDismissOverlaySheet = { homeOverlaySheetVisible = false },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshReducedMotion()
        val granted = Settings.canDrawOverlays(this)
        // Returning from notification settings. Start the service and Home.
        if (waitingForNotificationSettings) {
            waitingForNotificationSettings = false
            startServiceAndShowHome()
        } else if (waitingForOverlay) {
            // Returning from the overlay settings screen. Proceed deterministically on grant;
            // keep the deep link open with a nudge on decline.
            val fromHome = waitingForOverlayFromHome
            // Both flags are cleared before acting, so a later resume does not replay this return
            // from settings.
            waitingForOverlay = false
            waitingForOverlayFromHome = false
            if (granted) {
                // The grant landed, so the still-off nudge is cleared.
                overlayStillOff = false
                startWatching()
                // From Home, the user stays on Home. From the setup flow, move on to the bubble
                // confirmation.
                if (fromHome) {
                    homeOverlaySheetVisible = false
                } else {
                    navigate(AppScreen.BubbleOn)
                }
            } else if (fromHome) {
                // A decline from Home turns watching off. Later resumes then take the plain
                // bubble-off branch instead of reopening the sheet every time.
                prefs.watchingEnabled = false
                bubbleOn = false
                homeOverlaySheetVisible = false
            } else if (screen == AppScreen.OverlayPermission) {
                // Still off after returning from the overlay settings screen. Show the how-to
                // on the screen again.
                overlayStillOff = true
                // The key changes even when stillOff was already true, so the sheet reopens on
                // each failed return.
                overlaySheetReopenKey++
            }
        } else if (granted && appMode != "none" && prefs.watchingEnabled) {
            // Bubble restoration: permission granted and the mode allows watching.
            startWatching()
        } else if (!granted && appMode != "none" && prefs.watchingEnabled && screen == AppScreen.Home) {
            bubbleOn = false
            homeOverlaySheetVisible = true
        } else {
            bubbleOn = false
        }
    }

    // Connects the wallet through the wallet adapter. The loading screen shows until the
    // reply arrives; a valid key saves the address, switches to live mode and reads positions.

    internal fun connectWallet() {
        walletFailed = false
        navigate(AppScreen.Loading)
        lifecycleScope.launch {
            // Bounded wait. After the timeout, fall through to could-not-check.
            val result = withTimeoutOrNull(WALLET_CONNECT_TIMEOUT_MS) {
                // runCatching turns a thrown connect error into null, and withTimeoutOrNull gives
                // null on timeout. Both land in the could-not-check branch below.
                runCatching { adapter.connect(resultSender) }.getOrNull()
            }
            val success = result as? TransactionResult.Success
            // The raw public key is Base58-encoded into the saved wallet address.
            val pk = success?.authResult?.publicKey
            // A missing or empty public key counts as a failed connect. Nothing is saved and the
            // mode stays as it was.
            if (pk != null && pk.isNotEmpty()) {
                walletAddress = Base58.encode(pk)
                prefs.walletAddress = walletAddress
                prefs.mode = "live"
                appMode = "live"
                // The screen is Loading here, so the refresh does not navigate to Loading again.
                // It moves on to the result screen.
                refreshPositions()
            } else {
                // Declined, cancelled, or errored. Honest error with a retry.
                walletFailed = true
                // Loading is not pushed, so Back from could-not-check returns to the screen before
                // Loading.
                navigate(AppScreen.CouldNotCheck)
            }
        }
    }

    internal fun refreshPositions(showLoading: Boolean = true) {
        // Clear any earlier wallet failure before a new read.
        walletFailed = false
        val address = walletAddress
        // No saved wallet means nothing to read. Restart at first launch with an empty back stack.
        if (address == null) {
            navigateRoot(AppScreen.FirstLaunch, isForward = false)
            return
        }
        // connectWallet has already shown Loading. Navigating again would replay the transition
        // for the same screen.
        if (showLoading && screen != AppScreen.Loading) navigate(AppScreen.Loading)
        lifecycleScope.launch {
            // Retry briefly before the could-not-check screen appears.
            var result = reader.positions(address)
            var attempt = 0
            while (result == Reading.CouldNotCheck && attempt < READ_RETRIES) {
                // Linear backoff: the first retry waits 1500 ms and the second 3000 ms. That is at
                // most three reads and 4.5 s of waiting before could-not-check shows.
                delay(READ_RETRY_DELAY_MS * (attempt + 1))
                result = reader.positions(address)
                attempt++
            }
            reading = result
            // A silent refresh only updates reading. The current screen, usually Home, stays.
            if (showLoading) {
                navigate(
                    when (result) {
                        is Reading.Live -> AppScreen.PositionsFound
                        Reading.NoPositions -> AppScreen.NoPositions
                        Reading.CouldNotCheck -> AppScreen.CouldNotCheck
                    }
                )
            }
        }
    }

    internal fun beginOverlaySetup() {
        overlayStillOff = false
        // Set before startWatching, which only starts the service while watchingEnabled is true.
        prefs.watchingEnabled = true
        // With overlays already granted, the settings detour is skipped and the flow goes straight
        // to the confirmation.
        if (Settings.canDrawOverlays(this)) {
            startWatching()
            navigate(AppScreen.BubbleOn)
        } else {
            navigate(AppScreen.OverlayPermission)
        }
    }

    private fun openOverlaySettings(fromHome: Boolean = false) {
        // The flags are set before leaving for settings so that onResume sees them on return.
        waitingForOverlay = true
        waitingForOverlayFromHome = fromHome
        if (fromHome) {
            // watchingEnabled must be true before returning, or startWatching in onResume would
            // refuse to start the service on grant.
            prefs.watchingEnabled = true
            homeOverlaySheetVisible = false
        }
        startActivity(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
        )
    }

    /** Opens this app's App info page, where restricted settings can be allowed. */
    internal fun openAppInfo() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName")
            )
        )
    }

    /** "Allow notifications" tap. Fires the real OS POST_NOTIFICATIONS dialog. */
    internal fun requestNotificationPermission() {
        // Already granted. Proceed to the service step without re-prompting.
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            startServiceAndShowHome()
        } else if (prefs.notificationAsked && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // Previously permanently denied. A second dialog will not appear. Route to
            // Settings so the user can flip it.
            openNotificationSettings()
        } else {
            // First ask, or a normal decline. Ask in-app.
            prefs.notificationAsked = true
            notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** Opens this app's notification settings. */
    private fun openNotificationSettings() {
        // Set before startActivity so the next onResume starts the service and shows Home.
        waitingForNotificationSettings = true
        startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        )
    }

    /**
     * navigateRoot clears the stack, so Back is disabled once Home shows.
     */
    internal fun startServiceAndShowHome() {
        startWatching()
        navigateRoot(AppScreen.Home, isForward = true)
    }

    /**
     * Starts the WatchService as a foreground service and marks the bubble on, but only when
     * overlays are granted, the mode is not "none" and watching is enabled. Otherwise the
     * bubble is marked off.
     */
    internal fun startWatching() {
        val granted = Settings.canDrawOverlays(this)
        if (granted && appMode != "none" && prefs.watchingEnabled) {
            // Runs only when all three conditions hold. Otherwise the bubble is marked off below.
            startForegroundService(Intent(this, WatchService::class.java))
            bubbleOn = true
        } else {
            bubbleOn = false
        }
    }

    /**
     * The Home toggle. Enabling clears the hide flag and starts watching, or shows the
     * re-grant sheet when the overlay permission is missing. Disabling stops watching and
     * the service.
     */
    internal fun changeBubbleEnabled(enabled: Boolean) {
        if (enabled) {
            if (Settings.canDrawOverlays(this)) {
                // Turning the bubble on again also clears the saved hide flag.
                prefs.hidden = false
                prefs.watchingEnabled = true
                startWatching()
            } else {
                // Permission lost while the bubble was off. Guide the re-grant.
                prefs.watchingEnabled = false
                bubbleOn = false
                homeOverlaySheetVisible = true
            }
        } else {
            prefs.watchingEnabled = false
            stopWatching()
        }
    }

    private fun stopWatching() {
        stopService(Intent(this, WatchService::class.java))
        bubbleOn = false
    }

    /**
     * Clears the saved wallet and mode, stops the service, returns to first launch.
     */
    internal fun disconnect() {
        // The service is stopped before the prefs are cleared. appMode = "none" keeps onResume and
        // startWatching from restarting it.
        stopWatching()
        prefs.clear()
        appMode = "none"
        walletAddress = null
        reading = Reading.CouldNotCheck
        navigateRoot(AppScreen.FirstLaunch, isForward = false)
    }

    private fun navigate(to: AppScreen) {
        // Transient screens are never pushed, so Back skips Splash, Loading and could-not-check.
        if (screen !in setOf(AppScreen.Splash, AppScreen.Loading, AppScreen.CouldNotCheck)) backStack.add(screen)
        forward = true
        screen = to
    }

    /** Replaces the whole stack and its memory, for jumps to a session root like Home. */
    internal fun navigateRoot(to: AppScreen, isForward: Boolean) {
        // With the stack empty, Back stays disabled until the next forward move.
        backStack.clear()
        forward = isForward
        screen = to
    }

    private fun refreshReducedMotion() {
        // A missing setting reads as 1. Only a scale of exactly 0 counts as reduced motion.
        reducedMotion = Settings.Global.getFloat(
            contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f
        ) == 0f
    }
}
