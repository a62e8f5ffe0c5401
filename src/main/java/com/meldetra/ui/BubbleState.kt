package com.meldetra.ui

/**
 * Display states a bubble can show, from Safe through to Sample.
 */
enum class BubbleState {
    Safe,
    Caution,
    Danger,
    Stale,
    Idle,
    Unknown,
    Sample
}
