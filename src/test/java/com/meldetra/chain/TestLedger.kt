/*
 * Builds, in memory, the accounts that ChainStandIn serves and renders them as one JSON document.
 * Tests call custody() first, then position() for positions that reference those custodies, and
 * gumMarket() before gumAccount() and gumPosition() for the other kind of account. json() then
 * encodes everything collected, with byte layouts filled by putKey and putInt at fixed offsets.
 * key() gives the same address for the same label every time, and the two age fields choose
 * between timestamps written as past times and timestamps marked through nowOffsets and nowFields.
 * sampleLedger() assembles the data set that the reader tests expect.
 */
package com.meldetra.chain

import com.meldetra.wallet.Base58
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Base64
import kotlin.math.roundToLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Fixed Base58 keys used as owner, pool and mint addresses; SAMPLE_WALLET holds every position
 * sampleLedger() creates, and EMPTY_WALLET holds none of them.
 */
const val PERPS_PROGRAM_ID = "PERPHjGBqRHArX4DySjwM6UJHiR3sWAatqfdBS2qQJu"
const val JLP_POOL_ID = "5BUwFW4nRbftYTDMbgxykoFWqWHPzahFSNAaaaJtVKsq"
const val SOL_MINT = "So11111111111111111111111111111111111111112"
const val ETH_MINT = "7vfCXTUXx5WJV5JADk17DUJ4ksgau7utNKj4b963voxs"
const val USDC_MINT = "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v"
const val SAMPLE_WALLET = "9rDYxmJBf3XmV7J6ko8ApSEoNHeRYKd1WoksvCe2Kk2r"
const val EMPTY_WALLET = "B3EAkUkMueUgoSLKKvuHHNAXXJJrusCFQfeJfW5Xpx5X"

/** A 32-byte key named by a label: the label's SHA-256, in Base58. */
fun key(label: String): String = Base58.encode(MessageDigest.getInstance("SHA-256").digest(label.toByteArray()))

/**
 * A ledger for the chain stand-in (stubs ChainServer): Jupiter pool, custody, oracle and position
 * accounts in the app's own layouts and PDAs, and GUM markets, trading accounts and positions.
 */
class TestLedger(private val nowSeconds: Long = System.currentTimeMillis() / 1_000) {
    /** Age of every oracle price; null has the stand-in serve them as of now. */
    var oracleAgeSeconds: Long? = null

    /** Age of every GUM market; null has the stand-in serve them as of now. */
    var marketAgeSeconds: Long? = null

    // Filled only by custody(), in call order; that order sets the key order in pool() and the
    // list that position() searches for its address.
    val custodies = mutableListOf<Custody>()
    // Keyed by oracle address, which custody() derives from the symbol alone, so two custodies
    // with one symbol share one entry and the later price wins.
    private val oraclePrices = mutableMapOf<String, Double>()
    // Maps a position address to its owner program and raw data; the linked map keeps insertion
    // order in json(), and a second position at the same address replaces the first.
    val positions = linkedMapOf<String, Pair<String, ByteArray>>()
    // gumPosition() reads fees from here with getValue, so the market must be added first or the
    // call throws.
    private val markets = linkedMapOf<String, JsonObject>()
    private val tradingAccounts = linkedMapOf<String, MutableList<JsonObject>>()
    // An account with no entry here gets no positions list in json().
    private val gumPositions = linkedMapOf<String, MutableList<JsonObject>>()

    /** A pool custody whose oracle prices it at [price] USD; 100x leverage, 6 bps close fee, nothing owned. */
    fun custody(symbol: String, mint: String, stable: Boolean, price: Double, cumulativeInterestRate: Long = 0): Custody {
        val zero = BigInteger.ZERO
        val custody = Custody(
            key("custody $symbol"), mint, stable, zero, BigInteger.valueOf(1_000_000), zero, zero,
            BigInteger.valueOf(cumulativeInterestRate), nowSeconds, zero, BigInteger.valueOf(6),
            zero, zero, zero, zero, key("oracle $symbol"), zero, zero,
        )
        custodies += custody
        // The price is stored under the oracle address rather than the custody, because json()
        // emits it as a separate oracle account.
        oraclePrices[custody.dovesAgOracle] = price
        return custody
    }

    /** The wallet's position at its PDA; amounts in USD. Returns the position address. */
    fun position(
        wallet: String, custody: Custody, collateral: Custody, side: String,
        entry: Double, sizeUsd: Double, collateralUsd: Double, interestSnapshot: Long = 0,
        program: String = PERPS_PROGRAM_ID,
    ): String {
        // single throws unless exactly one candidate matches custody, collateral and side, so both
        // custodies must have come from custody() on this same ledger.
        val address = positionCandidates(wallet, custodies)
            .single { it.custody == custody.address && it.collateralCustody == collateral.address && it.side == side }
            .address
        // Bytes not written below stay zero; the last field ends at offset 201, inside the 210
        // bytes.
        val data = ByteArray(210)
        // The first eight bytes of the SHA-256 of the label open the data.
        MessageDigest.getInstance("SHA-256").digest("account:Position".toByteArray()).copyInto(data, 0, 0, 8)
        putKey(data, 8, wallet)
        putKey(data, 40, JLP_POOL_ID)
        putKey(data, 72, custody.address)
        putKey(data, 104, collateral.address)
        // Only the exact string "long" writes 1; every other side, "short" included, writes 2.
        data[152] = (if (side == "long") 1 else 2).toByte()
        // usd() scales to millionths, so an entry of 150.0 becomes 150_000_000, written as eight
        // little-endian bytes.
        putInt(data, 153, usd(entry), 8)
        putInt(data, 161, usd(sizeUsd), 8)
        putInt(data, 169, usd(collateralUsd), 8)
        // The snapshot takes 16 bytes, unlike the 8-byte USD amounts before it.
        putInt(data, 185, BigInteger.valueOf(interestSnapshot), 16)
        // A different program changes only the owner that json() reports; the address is still the
        // PDA found above.
        positions[address] = program to data
        return address
    }

    // Stores fee rates in basis points and replaces any market with the same symbol; json() adds
    // the timestamp while encoding, so the stored object never holds one.
    fun gumMarket(symbol: String, takerFeeBps: Double, liquidationFeeBps: Double) {
        markets[symbol] = buildJsonObject {
            put("symbol", symbol)
            put("takerFeeBps", takerFeeBps)
            put("liquidationFeeBps", liquidationFeeBps)
        }
    }

    /** A trading account of the wallet; isolated accounts name their market. Returns its pubkey. */
    fun gumAccount(wallet: String, label: String, market: String?, accountValue: Double, liquidationRequirement: Double): String {
        // The pubkey depends on the label alone, so two accounts with one label share it, even
        // under different wallets, and gumPosition() can then no longer single out either one.
        val pubkey = key("gum account $label")
        tradingAccounts.getOrPut(wallet) { mutableListOf() } += buildJsonObject {
            put("pubkey", pubkey)
            put("isolated", market != null)
            if (market != null) put("market", market)
            putJsonObject("data") {
                put("accountValue", accountValue)
                put("totalLiquidationRequirement", liquidationRequirement)
            }
        }
        return pubkey
    }

    /**
     * A GUM position; side "Bid" or "Ask". Its liquidation price, unless given, is the price at
     * which the account's value meets its liquidation requirement.
     */
    fun gumPosition(
        account: String, symbol: String, side: String, size: Double, entry: Double, mark: Double,
        maintenanceMarginRatioBps: Double, isolated: Boolean, liquidationPrice: Double? = null,
    ) {
        // Searches the accounts of every wallet and reads accountValue and
        // totalLiquidationRequirement back from the stored JSON; the account must exist exactly
        // once.
        val accountObject = tradingAccounts.values.flatten().single { (it["pubkey"] as JsonPrimitive).content == account }
        val data = accountObject["data"] as JsonObject
        val accountValue = (data["accountValue"] as JsonPrimitive).content.toDouble()
        val requirement = (data["totalLiquidationRequirement"] as JsonPrimitive).content.toDouble()
        val market = markets.getValue(symbol)
        // cost is a fraction of notional: the maintenance ratio plus the taker and liquidation
        // fees. In sampleLedger, 150 + 10 + 40 bps gives 0.02.
        val cost = maintenanceMarginRatioBps / 10_000.0 +
            ((market["takerFeeBps"] as JsonPrimitive).content.toDouble() + (market["liquidationFeeBps"] as JsonPrimitive).content.toDouble()) / 10_000.0
        // others is the requirement left after removing this position's share, size × mark × cost;
        // in the sample, 12 − 0.01 × 60_000 × 0.02 = 0.
        val others = requirement - size * mark * cost
        // For Bid, p solves accountValue + size(p − mark) = others + size·p·cost, and any other
        // side takes the mirrored form. Sample: (0 − 100 + 600) / (0.01 × 0.98) ≈ 51_020.41. An
        // explicit liquidationPrice skips both.
        val liquidation = liquidationPrice ?: if (side == "Bid") {
            (others - accountValue + size * mark) / (size * (1 - cost))
        } else {
            (accountValue - others + size * mark) / (size * (1 + cost))
        }
        gumPositions.getOrPut(account) { mutableListOf() } += buildJsonObject {
            put("symbol", symbol)
            put("isolated", isolated)
            put("side", side)
            put("size", size)
            put("avgEntryPrice", entry)
            put("markPrice", mark)
            put("liquidationPrice", liquidation)
            put("maintenanceMarginRatioBps", maintenanceMarginRatioBps)
            // Isolated positions record the account's value at this call as their collateral.
            if (isolated) put("collateral", accountValue)
        }
    }

    // Encodes everything collected as one object: an accounts map of owner plus Base64 data keyed
    // by address, and a gum section. The slot is a constant, and json() never modifies the ledger,
    // so repeated calls give the same text.
    fun json(pretty: Boolean = false): String {
        val root = buildJsonObject {
            put("slot", 250_000_000L)
            putJsonObject("accounts") {
                // The pool appears only once at least one custody exists, since it lists their
                // keys.
                if (custodies.isNotEmpty()) put(JLP_POOL_ID, account(PERPS_PROGRAM_ID, pool()))
                for (custody in custodies) put(custody.address, account(PERPS_PROGRAM_ID, encodeCustody(custody)))
                for ((oracle, price) in oraclePrices) {
                    // Oracle data holds the price × 1e8, rounded, at 168, the byte -8 at 176 and a
                    // timestamp in Unix seconds at 177; a price of 125.0 is written as
                    // 12_500_000_000.
                    val data = ByteArray(185)
                    putInt(data, 168, BigInteger.valueOf((price * 1e8).roundToLong()), 8)
                    data[176] = -8
                    putInt(data, 177, BigInteger.valueOf(nowSeconds - (oracleAgeSeconds ?: 0)), 8)
                    // Offset 177 is listed only when no age is set; with an age of 121 the
                    // timestamp is nowSeconds − 121 and the list is empty.
                    put(oracle, account(key("oracle program"), data, if (oracleAgeSeconds == null) listOf(177) else emptyList()))
                }
                for ((address, owned) in positions) put(address, account(owned.first, owned.second))
            }
            putJsonObject("gum") {
                // Names the timestamp field only when marketAgeSeconds is null, matching the
                // oracle offsets above.
                putJsonArray("nowFields") { if (marketAgeSeconds == null) add("timestamp") }
                // Each market gets a new copy with its timestamp added, so the stored objects stay
                // without one.
                put("markets", JsonArray(markets.values.map { JsonObject(it + ("timestamp" to JsonPrimitive(nowSeconds - (marketAgeSeconds ?: 0)))) }))
                put("tradingAccounts", JsonObject(tradingAccounts.mapValues { JsonArray(it.value) }))
                put("positions", JsonObject(gumPositions.mapValues { JsonArray(it.value) }))
            }
        }
        return Json { prettyPrint = pretty }.encodeToString(JsonElement.serializer(), root)
    }

    // Replaces the file's contents with the compact form of json().
    fun writeTo(file: File) = file.writeText(json())

    /** Pool layout: name (u32 length + bytes) at 8, then the custodies vec (u32 count + keys). */
    fun pool(): ByteArray {
        val name = "Pool".toByteArray()
        // The layout is eight zero bytes, a u32 name length, the name, a u32 count, then 32 bytes
        // per custody; with three custodies that is 16 + 4 + 96 = 116 bytes, with keys starting at
        // 20.
        val data = ByteArray(16 + name.size + 32 * custodies.size)
        putInt(data, 8, BigInteger.valueOf(name.size.toLong()), 4)
        name.copyInto(data, 12)
        putInt(data, 12 + name.size, BigInteger.valueOf(custodies.size.toLong()), 4)
        custodies.forEachIndexed { i, custody -> putKey(data, 16 + name.size + 32 * i, custody.address) }
        return data
    }

    // Writes the pool key at 8, the mint at 40, the stable flag at 105, eight-byte fields at the
    // listed offsets, 16-byte fields at 262, 1004 and 1020, and the oracle key at 384. The first
    // eight bytes stay zero, unlike in position().
    private fun encodeCustody(c: Custody): ByteArray {
        val data = ByteArray(1036)
        putKey(data, 8, JLP_POOL_ID)
        putKey(data, 40, c.mint)
        data[105] = (if (c.isStable) 1 else 0).toByte()
        listOf(151 to c.tradeImpactFeeScalar, 175 to c.maxLeverage, 222 to c.owned, 230 to c.locked,
            278 to BigInteger.valueOf(c.lastUpdate), 286 to c.hourlyFundingDbps, 304 to c.decreasePositionBps,
            352 to c.jumpMinRateBps, 360 to c.jumpMaxRateBps, 368 to c.jumpTargetRateBps, 376 to c.jumpTargetUtilizationRate,
        ).forEach { (offset, value) -> putInt(data, offset, value, 8) }
        putInt(data, 262, c.cumulativeInterestRate, 16)
        putKey(data, 384, c.dovesAgOracle)
        putInt(data, 1004, c.debt, 16)
        putInt(data, 1020, c.borrowLendInterestsAccured, 16)
        return data
    }

    // Pairs the owner with the data as Base64 and the nowOffsets list, which is empty unless
    // given.
    private fun account(owner: String, data: ByteArray, nowOffsets: List<Int> = emptyList()) = buildJsonObject {
        put("owner", owner)
        put("data", Base64.getEncoder().encodeToString(data))
        putJsonArray("nowOffsets") { nowOffsets.forEach { add(it) } }
    }

    // Rounds to the nearest millionth: 3_010.5 becomes 3_010_500_000.
    private fun usd(amount: Double) = BigInteger.valueOf((amount * 1_000_000).roundToLong())

    // copyInto throws if the decoded bytes run past the end of data.
    private fun putKey(data: ByteArray, offset: Int, key: String) = Base58.decode(key).copyInto(data, offset)

    /** Little-endian, two's complement for negative values. */
    private fun putInt(data: ByteArray, offset: Int, value: BigInteger, size: Int) {
        // BigInteger.shiftRight keeps the sign, so negative values fill the high bytes with 0xFF,
        // and bits beyond size bytes are dropped. 1_000_000 in 8 bytes becomes 40 42 0F 00 00 00
        // 00 00.
        for (i in 0 until size) data[offset + i] = value.shiftRight(8 * i).toByte()
    }
}

/**
 * The sample wallet's ledger (stubs/sample-ledger.json): a Jupiter SOL long (Danger), a Jupiter ETH
 * short (Safe, the nearest to its liquidation price) and a GUM BTC isolated long (Caution).
 */
fun sampleLedger(): TestLedger = TestLedger().apply {
    // The rate of 5_000_000 sits 400_000 above the SOL position's snapshot.
    val sol = custody("SOL", SOL_MINT, false, 125.0, cumulativeInterestRate = 5_000_000)
    val eth = custody("ETH", ETH_MINT, false, 3_010.0)
    val usdc = custody("USDC", USDC_MINT, true, 1.0, cumulativeInterestRate = 1_000_000)
    // SOL long entered at 150 against an oracle price of 125, with $1_000 size on $200 collateral
    // in the same custody.
    position(SAMPLE_WALLET, sol, sol, "long", 150.0, 1_000.0, 200.0, interestSnapshot = 4_600_000)
    // ETH short entered at 3_000 with the oracle at 3_010, with its collateral in the USDC
    // custody.
    position(SAMPLE_WALLET, eth, usdc, "short", 3_000.0, 3_000.0, 100.0)
    gumMarket("BTC", takerFeeBps = 10.0, liquidationFeeBps = 40.0)
    val btc = gumAccount(SAMPLE_WALLET, "BTC", "BTC", accountValue = 100.0, liquidationRequirement = 12.0)
    // No liquidation price is given, so gumPosition() derives it: with a cost of 0.02 and a
    // requirement that comes wholly from this position, it is about 51_020.41.
    gumPosition(btc, "BTC", "Bid", 0.01, 70_000.0, 60_000.0, 150.0, isolated = true)
}
