package com.meldetra.ui.components

/**
 * The state a permission sheet renders against: whether it is shown and how
 * to dismiss it.
 */
class PermissionSheetState(
    val visible: Boolean,
    val dismiss: () -> Unit,
)
