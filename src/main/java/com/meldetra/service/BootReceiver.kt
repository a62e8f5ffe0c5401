/*
 * Restarts WatchService in the foreground after boot or app replacement, but only when saved
 * settings and overlay permission allow it.
 */
package com.meldetra.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.meldetra.data.Prefs

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action !in setOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)) return
        val prefs = Prefs(context)
        // If any one of these checks fails, the service stays stopped.
        if (prefs.mode == "none" || !prefs.watchingEnabled || !Settings.canDrawOverlays(context)) return
        context.startForegroundService(Intent(context, WatchService::class.java))
    }
}
