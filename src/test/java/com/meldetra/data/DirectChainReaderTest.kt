/*
 * Runs DirectChainReader against ledgers served by ChainStandIn and checks the Reading it returns.
 * The tests cover the sample wallet's positions in order, a wallet without positions, inputs that
 * fail the read, and reuse of a recent result within five seconds.
 */
package com.meldetra.data

import com.meldetra.chain.ChainStandIn
import com.meldetra.chain.EMPTY_WALLET
import com.meldetra.chain.SAMPLE_WALLET
import com.meldetra.chain.TestLedger
import com.meldetra.chain.sampleLedger
import com.meldetra.domain.Reading
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: a plain JVM test that loads android.os.Build would break the Robolectric tests after it.
@RunWith(RobolectricTestRunner::class)
class DirectChainReaderTest {
    @get:Rule val chain = ChainStandIn()

    /**
     * Serves the ledger first, then reads with a new reader, so no earlier result can be reused
     * between calls.
     */
    private fun read(ledger: TestLedger, wallet: String = SAMPLE_WALLET): Reading {
        chain.serve(ledger)
        return runBlocking { DirectChainReader().positions(wallet) }
    }

    @Test fun jupiterLongShortAndGumPositionReadLiveMostSevereFirst() {
        // The cast fails the test if the reading is not Live.
        val live = read(sampleLedger()) as Reading.Live
        // The ETH short is the nearest to liquidation but the safest, so level orders before distance.
        assertEquals(
            listOf(
                "SOL long Danger 121.6500 0.026800",
                "BTC long Caution 51020.4082 0.149660",
                "ETH short Safe 3065.2000 0.018339",
            ),
            live.watched.map {
                "%s %s %s %.4f %.6f".format(Locale.ROOT, it.position.asset, it.position.side, it.level, it.position.liquidationPrice, it.distance)
            },
        )
    }

    @Test fun walletWithoutPositionsReadsNoPositions() {
        assertEquals(Reading.NoPositions, read(sampleLedger(), EMPTY_WALLET))
    }

    @Test fun badAddressHttpErrorStaleOracleAndStaleMarketReadCouldNotCheck() {
        // Outside the Base58 alphabet, and Base58 that is not 32 bytes.
        assertEquals(Reading.CouldNotCheck, read(sampleLedger(), "0xNotAWallet"))
        assertEquals(Reading.CouldNotCheck, read(sampleLedger(), "3yZe7d"))
        // The stand-in answers 404 for the positions of a trading account it holds none for.
        assertEquals(Reading.CouldNotCheck, read(sampleLedger().apply { gumAccount(SAMPLE_WALLET, "unlisted", null, 50.0, 0.0) }))
        // An oracle 121 s old or a market 61 s old each fails the whole reading, not just the
        // position that uses it.
        assertEquals(Reading.CouldNotCheck, read(sampleLedger().apply { oracleAgeSeconds = 121 }))
        assertEquals(Reading.CouldNotCheck, read(sampleLedger().apply { marketAgeSeconds = 61 }))
    }

    @Test fun readingIsReusedForFiveSecondsPerWallet() {
        var clock = System.currentTimeMillis()
        // The reader takes its time from this lambda, so the test moves time by changing clock.
        val reader = DirectChainReader(nowMs = { clock })
        chain.serve(sampleLedger())
        val first = runBlocking { reader.positions(SAMPLE_WALLET) }
        assertTrue(first is Reading.Live)
        // A fresh read of this stale ledger would give CouldNotCheck.
        chain.serve(sampleLedger().apply { oracleAgeSeconds = 121 })
        clock += 4_999
        // Only 4_999 ms later, the very same object comes back without a new read.
        assertSame(first, runBlocking { reader.positions(SAMPLE_WALLET) })
        clock += 1
        // At exactly 5_000 ms the reader reads again and sees the stale oracle.
        assertEquals(Reading.CouldNotCheck, runBlocking { reader.positions(SAMPLE_WALLET) })
    }
}
