package com.meldetra.chain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: a plain JVM test that loads android.os.Build would break the Robolectric tests after it.
@RunWith(RobolectricTestRunner::class)
class GumPerpsRulesTest {
    @get:Rule val chain = ChainStandIn()

    private fun read(ledger: TestLedger): List<ChainPosition> {
        chain.serve(ledger)
        return runBlocking { GumPerps(OkHttpChainHttp()).positionsFor(SAMPLE_WALLET) }
    }

    @Test fun isolatedAccountsShowTheirMarketAndCrossAccountsTheirCrossRows() {
        val ledger = TestLedger().apply {
            gumMarket("BTC", takerFeeBps = 10.0, liquidationFeeBps = 40.0)
            gumMarket("SOL", takerFeeBps = 10.0, liquidationFeeBps = 40.0)
            val isolated = gumAccount(SAMPLE_WALLET, "isolated", "BTC", accountValue = 100.0, liquidationRequirement = 12.0)
            gumPosition(isolated, "BTC", "Bid", 0.01, 70_000.0, 60_000.0, 150.0, isolated = true)
            // Skipped: another market's row and a cross row in an isolated account.
            gumPosition(isolated, "SOL", "Bid", 1.0, 150.0, 140.0, 150.0, isolated = true)
            gumPosition(isolated, "BTC", "Bid", 0.01, 70_000.0, 60_000.0, 150.0, isolated = false)
            val cross = gumAccount(SAMPLE_WALLET, "cross", null, accountValue = 500.0, liquidationRequirement = 20.0)
            gumPosition(cross, "SOL", "Ask", 10.0, 150.0, 140.0, 100.0, isolated = false)
            // Skipped: a closed (zero-size) row and an isolated row in a cross account.
            gumPosition(cross, "SOL", "Bid", 0.0, 150.0, 140.0, 100.0, isolated = false, liquidationPrice = 100.0)
            gumPosition(cross, "BTC", "Bid", 0.01, 70_000.0, 60_000.0, 150.0, isolated = true)
        }
        // Size is the notional at the mark price; a cross position's collateral is the account value.
        assertEquals(
            listOf("BTC long 600.0 100.0", "SOL short 1400.0 500.0"),
            read(ledger).map { with(it.position) { "$asset $side $sizeUsd $collateralUsd" } },
        )
    }

    @Test fun reportedLiquidationPriceMoreThanHalfAPercentOffFails() {
        val ledger = TestLedger().apply {
            gumMarket("BTC", takerFeeBps = 10.0, liquidationFeeBps = 40.0)
            val isolated = gumAccount(SAMPLE_WALLET, "isolated", "BTC", accountValue = 100.0, liquidationRequirement = 12.0)
            // The account's value meets its requirement at 51_020.41.
            gumPosition(isolated, "BTC", "Bid", 0.01, 70_000.0, 60_000.0, 150.0, isolated = true, liquidationPrice = 51_300.0)
        }
        assertThrows(IllegalStateException::class.java) { read(ledger) }
    }
}
