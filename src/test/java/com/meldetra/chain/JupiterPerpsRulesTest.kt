package com.meldetra.chain

import com.meldetra.wallet.Base58
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: a plain JVM test that loads android.os.Build would break the Robolectric tests after it.
@RunWith(RobolectricTestRunner::class)
class JupiterPerpsRulesTest {
    @get:Rule val chain = ChainStandIn()

    @Test fun positionPdasAreDerivedPerCustodyAndSideWithTheCanonicalBump() {
        val ledger = sampleLedger()
        val names = ledger.custodies.map { it.address }.zip(listOf("SOL", "ETH", "USDC")).toMap()
        val candidates = positionCandidates(SAMPLE_WALLET, ledger.custodies)
        assertEquals(
            listOf("SOL long SOL", "SOL short USDC", "ETH long ETH", "ETH short USDC"),
            candidates.map { "${names[it.custody]} ${it.side} ${names[it.collateralCustody]}" },
        )
        // Worked out apart from the app with Solana's rule; both took bump 254, as 255 hashed onto the curve.
        assertEquals("DDnjFVqLKKvUj3NShJi6yMbLAJbbx6ioYbuDFzzPLECz", candidates[0].address)
        assertEquals("BpARU4UrS1SrjtDnYhdiYWqdtxDoXT3puTYS3EaBvjYV", candidates[1].address)
        assertTrue(isOnCurve(Base58.decode(SAMPLE_WALLET)))
        assertFalse(isOnCurve(Base58.decode(candidates[0].address)))
    }

    @Test fun decodeRules() {
        val ledger = sampleLedger()
        // The custodies vec follows the pool's name.
        assertEquals(ledger.custodies.map { it.address }, decodePoolCustodies(ledger.pool()))
        val oracle = ByteArray(185).also { it[168] = 0x39; it[169] = 0x30; it[176] = -2; it[177] = 7 }
        assertEquals(OraclePrice(123.45, 7), decodeAgPrice(oracle))
        val (address, data) = ledger.positions.entries.first().let { it.key to it.value.second }
        assertEquals("long", decodePosition(address, data).side)
        assertEquals("short", decodePosition(address, data.copyOf().also { it[152] = 2 }).side)
        assertThrows(IllegalArgumentException::class.java) { decodePosition(address, data.copyOf().also { it[152] = 3 }) }
        assertFalse(isPosition(data.copyOf(209)))
        assertFalse(isPosition(data.copyOf().also { it[0] = (it[0] + 1).toByte() }))
    }

    @Test fun closedPositionsAndOtherProgramsAccountsAreSkipped() {
        val ledger = sampleLedger()
        val (sol, eth, usdc) = ledger.custodies
        ledger.position(SAMPLE_WALLET, eth, eth, "long", 3_000.0, 0.0, 0.0)
        ledger.position(SAMPLE_WALLET, sol, usdc, "short", 150.0, 100.0, 20.0, program = key("other program"))
        chain.serve(ledger)
        val positions = runBlocking { JupiterPerps(OkHttpChainHttp()).positionsFor(SAMPLE_WALLET) }.positions
        assertEquals(listOf("SOL long", "ETH short"), positions.map { "${it.position.asset} ${it.position.side}" })
    }

    private fun custody(owned: Long = 0, locked: Long = 0, hourlyFundingDbps: Long = 0, impactFeeScalar: Long = 0) = Custody(
        address = "custody", mint = SOL_MINT, isStable = false,
        tradeImpactFeeScalar = BigInteger.valueOf(impactFeeScalar), maxLeverage = BigInteger.valueOf(1_000_000),
        owned = BigInteger.valueOf(owned), locked = BigInteger.valueOf(locked), cumulativeInterestRate = BigInteger.ZERO,
        lastUpdate = 1_000, hourlyFundingDbps = BigInteger.valueOf(hourlyFundingDbps), decreasePositionBps = BigInteger.valueOf(6),
        jumpMinRateBps = BigInteger.ZERO, jumpMaxRateBps = BigInteger.valueOf(3_504), jumpTargetRateBps = BigInteger.valueOf(1_752),
        jumpTargetUtilizationRate = BigInteger.valueOf(800_000_000), dovesAgOracle = "oracle",
        debt = BigInteger.ZERO, borrowLendInterestsAccured = BigInteger.ZERO,
    )

    // A long at 100 USD, size 1000 USD, with the given collateral in USD.
    private fun long(collateralUsd: Long) = PerpsPosition(
        "position", SAMPLE_WALLET, "custody", "custody", "long", BigInteger.valueOf(100_000_000),
        BigInteger.valueOf(1_000_000_000), BigInteger.valueOf(collateralUsd * 1_000_000), BigInteger.ZERO,
    )

    @Test fun collateralBelowTheRequirementPutsALongsLiquidationAboveEntry() {
        // Required 10 USD (100x); close fee 6 bps plus an impact fee of 1e13 / 3e12 rounded up to 4 bps: 1 USD.
        val custody = custody(impactFeeScalar = 3_000_000_000_000)
        val liquidation = liquidation(long(5), custody, custody, now = 1_000)
        // 11 USD needed against 5 held: 6 USD short on 1000 USD moves the price 0.6 above entry.
        assertEquals(Liquidation(BigInteger.valueOf(100_600_000), BigInteger.valueOf(1_000_000), BigInteger.ZERO), liquidation)
    }

    @Test fun borrowFeeAccruesFromUtilizationOrHourlyFunding() {
        fun borrowFee(collateral: Custody, now: Long) = liquidation(long(200), custody(), collateral, now).borrowFeeUsd.toLong()
        // Half an hour at 50% utilization, below the 80% target: 1752 bps * 50/80 = 1095 bps a year, 12_500 an hour.
        assertEquals(6_250L, borrowFee(custody(owned = 100, locked = 50), now = 2_800))
        // At 90%, halfway from the target to 100%: 1752 + (3504 - 1752) / 2 = 2628 bps a year, 30_000 an hour.
        assertEquals(15_000L, borrowFee(custody(owned = 100, locked = 90), now = 2_800))
        // 10 dbps an hour is 100_000 at full use, weighted by 50% utilization.
        assertEquals(25_000L, borrowFee(custody(owned = 100, locked = 50, hourlyFundingDbps = 10), now = 2_800))
        // No time since the last update: nothing accrues.
        assertEquals(0L, borrowFee(custody(owned = 100, locked = 50), now = 1_000))
    }
}
