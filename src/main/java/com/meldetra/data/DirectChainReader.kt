/*
 * Fetches a wallet's perpetual positions from two on-chain readers at the same time, merges them
 * into one PositionsResponse and turns that into a Reading via read. Both fetches must succeed and
 * every Jupiter oracle price must be fresh, otherwise the result is CouldNotCheck. Successful
 * readings are cached per wallet for a short window, and any exception along the way collapses to
 * CouldNotCheck rather than propagating.
 */
package com.meldetra.data

import com.meldetra.chain.ChainHttp
import com.meldetra.chain.GumPerps
import com.meldetra.chain.JupiterPerps
import com.meldetra.chain.OkHttpChainHttp
import com.meldetra.domain.PositionsResponse
import com.meldetra.domain.Reading
import com.meldetra.domain.read
import com.meldetra.wallet.Base58
import java.time.Instant
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DirectChainReader(
    http: ChainHttp = OkHttpChainHttp(),
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    internal val jupiter = JupiterPerps(http, nowMs)
    // Gum receives the same injected clock, converted to fractional seconds.
    internal val gum = GumPerps(http) { nowMs() / 1_000.0 }
    private val walletCache = mutableMapOf<String, CachedReading>()

    suspend fun positions(walletAddress: String): Reading {
        val now = nowMs()
        val cached = synchronized(walletCache) { walletCache[walletAddress] }
        // Example: cached at 10_000 ms and now is 14_999 ms, so the cached reading is returned; at
        // 15_000 ms both sources are queried again.
        if (cached != null && now - cached.cachedAtMs < WALLET_CACHE_MS) return cached.reading

        val (jupiterResult, betaPositions) = try {
            // An address that does not decode to exactly 32 bytes is rejected before any network
            // call; a decode exception is caught below with the same result.
            if (Base58.decode(walletAddress).size != 32) return Reading.CouldNotCheck
            // If either async read throws, coroutineScope cancels the other and rethrows, which
            // lands in the catch.
            coroutineScope {
                val jupiterRead = async { jupiter.positionsFor(walletAddress) }
                val betaRead = async { gum.positionsFor(walletAddress) }
                jupiterRead.await() to betaRead.await()
            }
        } catch (_: Exception) {
            return Reading.CouldNotCheck
        }
        return try {
            val checkedAt = Instant.ofEpochMilli(nowMs())
            // Example: checked at 1_000.0 s with a priceTime of 870.0 s gives an age of 130 s,
            // which is over 120, so the reading is CouldNotCheck.
            val checkedAtSeconds = checkedAt.toEpochMilli() / 1_000.0
            // Any non-finite or stale oracle price makes the whole reading unusable.
            if (jupiterResult.positions.any { position ->
                    !position.priceTime.isFinite() ||
                        checkedAtSeconds - position.priceTime > MAX_ORACLE_AGE_SECONDS
                }
            ) return Reading.CouldNotCheck
            val response = PositionsResponse(
                jupiterResult.slot,
                checkedAt.toString(),
                "1.1.0",
                jupiterResult.positions.map { it.position } + betaPositions.map { it.position },
            )
            val reading = read(response, checkedAt)
            if (reading != Reading.CouldNotCheck) {
                synchronized(walletCache) {
                    // Expired entries are dropped on each insert, so the map keeps only readings
                    // within the window.
                    walletCache.entries.removeAll { now - it.value.cachedAtMs >= WALLET_CACHE_MS }
                    walletCache[walletAddress] = CachedReading(now, reading)
                }
            }
            reading
        } catch (_: Exception) {
            Reading.CouldNotCheck
        }
    }

    private data class CachedReading(val cachedAtMs: Long, val reading: Reading)

    private companion object {
        const val WALLET_CACHE_MS = 5_000L
        const val MAX_ORACLE_AGE_SECONDS = 120.0
    }
}
