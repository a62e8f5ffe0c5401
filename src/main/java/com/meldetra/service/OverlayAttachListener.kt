/*
 * Ties the overlay owner's lifecycle to window attachment: it is resumed while attached and drops
 * back to created once detached.
 */
package com.meldetra.service

import android.view.View

class OverlayAttachListener internal constructor(private val viewOwner: OverlayOwner) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        viewOwner.resume()
    }

    override fun onViewDetachedFromWindow(view: View) {
        viewOwner.pause()
    }
}
