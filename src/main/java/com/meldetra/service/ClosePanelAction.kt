/*
 * Wraps WatchService.closePanel as a no-argument callback that other code can hold.
 */
package com.meldetra.service

internal class ClosePanelAction internal constructor(private val service: WatchService) :
    () -> Unit {
    override fun invoke() {
        service.closePanel()
    }
}
