// Stand-in for the wallet app behind the Mobile Wallet Adapter: approves with the account that the
// system property meldetra.wallet.account names (a Base58 address) and declines when it is unset.
package com.solana.mobilewalletadapter.clientlib

import com.meldetra.wallet.Base58

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    var blockchain: Blockchain = Solana.Mainnet

    suspend fun connect(sender: ActivityResultSender): TransactionResult {
        val account = System.getProperty(ACCOUNT_PROPERTY)
        if (account.isNullOrBlank()) return TransactionResult.Failure("declined")
        return TransactionResult.Success(AuthorizationResult(Base58.decode(account)))
    }

    companion object {
        const val ACCOUNT_PROPERTY = "meldetra.wallet.account"
    }
}
