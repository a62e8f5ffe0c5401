package com.meldetra.ui

/**
 * Lists each screen the app can show, from Splash through the permission steps to Home.
 */
enum class AppScreen {
    Splash,
    Intro,
    FirstLaunch,
    Loading,
    PositionsFound,
    NoPositions,
    CouldNotCheck,
    OverlayPermission,
    BubbleOn,
    NotificationPermission,
    Home
}
