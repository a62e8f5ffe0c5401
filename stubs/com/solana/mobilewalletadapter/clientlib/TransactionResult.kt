// Stand-in for the wallet app behind the Mobile Wallet Adapter: what a connect returns.
package com.solana.mobilewalletadapter.clientlib

class AuthorizationResult(val publicKey: ByteArray)

sealed class TransactionResult {
    /** The wallet approved and named its account. */
    class Success(val authResult: AuthorizationResult) : TransactionResult()

    /** The wallet declined. */
    class Failure(val message: String) : TransactionResult()
}
