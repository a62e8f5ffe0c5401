// Stand-in for the wallet app behind the Mobile Wallet Adapter: the chain a connection is for.
package com.solana.mobilewalletadapter.clientlib

class Blockchain(val cluster: String)

object Solana {
    val Mainnet = Blockchain("mainnet-beta")
}
