/*
 * Maps a reading and its freshness to the bubble display model, built from the closest watched
 * position; fresh readings also carry a rotation of unsafe positions, nearest first.
 */
package com.meldetra.ui

import com.meldetra.domain.Freshness
import com.meldetra.domain.Level
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText

fun bubbleUi(reading: Reading, freshness: Freshness): BubbleUi {
    // NoPositions means idle rather than unknown, so it is checked before the Live cast.
    if (reading == Reading.NoPositions) return BubbleUi("–", BubbleState.Idle, 1f)
    val live = reading as? Reading.Live ?: return BubbleUi("–", BubbleState.Unknown, 0f)

    // An empty watched list also gives the unknown bubble.
    val closest = closestPosition(live) ?: return BubbleUi("–", BubbleState.Unknown, 0f)
    if (freshness == Freshness.Unknown) return BubbleUi("–", BubbleState.Unknown, 0f)

    // Stale replaces the level-derived state but still shows the closest distance.
    val state = if (freshness == Freshness.Stale) BubbleState.Stale else closest.level.toBubbleState()
    val base = watchedBubbleUi(closest, state)

    // Stale readings return without the unsafe rotation.
    if (freshness != Freshness.Fresh) return base

    // Only list unsafe positions when there is more than one of them.
    val unsafeSuccessors = live.watched
        .filter { it.level == Level.Caution || it.level == Level.Danger }
        .sortedBy { it.distance }
        .map { watchedBubbleUi(it) }

    // For example, one Caution and one Danger give two entries, while a single unsafe position
    // gives an empty list.
    return base.copy(rotation = unsafeSuccessors.takeIf { it.size > 1 } ?: emptyList())
}

fun Level.toBubbleState(): BubbleState = when (this) {
    Level.Safe -> BubbleState.Safe
    Level.Caution -> BubbleState.Caution
    Level.Danger -> BubbleState.Danger
}

fun closestPosition(reading: Reading.Live): Watched? = reading.watched.minByOrNull { it.distance }

/**
 * For example, travelled 0.25 gives cushion 0.75.
 */
private fun watchedBubbleUi(
    watched: Watched,
    state: BubbleState = watched.level.toBubbleState(),
): BubbleUi = BubbleUi(
    value = distanceText(watched.distance),
    state = state,
    cushion = 1f - watched.travelled.toFloat(),
    asset = watched.position.asset,
    side = watched.position.side,
)
