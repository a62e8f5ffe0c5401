// Stand-in for the wallet app behind the Mobile Wallet Adapter: the identity the app shows to the wallet.
package com.solana.mobilewalletadapter.clientlib

import android.net.Uri

class ConnectionIdentity(
    val identityUri: Uri,
    val iconUri: Uri,
    val identityName: String,
)
