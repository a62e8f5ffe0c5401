// Stand-in for the wallet app behind the Mobile Wallet Adapter: the client library's sender, holding the activity.
package com.solana.mobilewalletadapter.clientlib

import androidx.activity.ComponentActivity

class ActivityResultSender(val activity: ComponentActivity)
