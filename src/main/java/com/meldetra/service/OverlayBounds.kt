/*
 * Computes position limits for an overlay from screen size, system insets, a margin and where the
 * circle and content sit inside the view. Resting limits keep all visible content inside the
 * margin. Drag limits are looser and let the circle reach the inset edges and the screen bottom.
 */
package com.meldetra.service

import kotlin.math.max
import kotlin.math.min

data class OverlayBounds(
    val minX: Int,
    val maxX: Int,
    val minY: Int,
    val maxY: Int,
    val dragMinX: Int,
    val dragMaxX: Int,
    val dragMaxY: Int
) {
    /**
     * Use this for a settled position, so the full content stays within the margins.
     */
    fun clampResting(x: Int, y: Int) = OverlayPosition(
        x.coerceIn(minX, maxX),
        y.coerceIn(minY, maxY)
    )

    fun clampDrag(x: Int, y: Int) = OverlayPosition(
        x.coerceIn(dragMinX, dragMaxX),
        y.coerceIn(minY, dragMaxY)
    )

    companion object {
        fun calculate(
            screenWidth: Int,
            screenHeight: Int,
            leftInset: Int,
            topInset: Int,
            rightInset: Int,
            bottomInset: Int,
            margin: Int,
            shadowPadding: Int,
            circleLeft: Int,
            diameter: Int,
            contentHeight: Int,
            contentLeft: Int = circleLeft,
            contentWidth: Int = diameter
        ): OverlayBounds {
            // Subtracting the leftmost offset aligns the visible content, not the view edge, with
            // the margin. For example, inset 0, margin 16 and circleLeft 8 give minX 8.
            val minX = leftInset + margin - min(circleLeft, contentLeft)
            val rightEdge = screenWidth - rightInset
            // Each maximum is raised to at least its minimum so every range stays valid on screens
            // too small for the content; otherwise coerceIn would throw.
            val maxX = (
                rightEdge
                    - margin
                    - max(circleLeft + diameter, contentLeft + contentWidth)
            ).coerceAtLeast(minX)
            val minY = topInset + margin - shadowPadding
            val maxY = (
                screenHeight - bottomInset - margin - contentHeight - shadowPadding
            ).coerceAtLeast(minY)
            val dragMinX = leftInset - circleLeft
            val dragMaxX = (
                rightEdge - circleLeft - diameter
            ).coerceAtLeast(dragMinX)
            val dragMaxY = (
                screenHeight - diameter - shadowPadding
            ).coerceAtLeast(minY)
            return OverlayBounds(
                minX,
                maxX,
                minY,
                maxY,
                dragMinX,
                dragMaxX,
                dragMaxY
            )
        }
    }
}
