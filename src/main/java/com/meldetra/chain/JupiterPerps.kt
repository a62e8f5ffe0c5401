/*
 * Reads the Jupiter perpetuals state for one wallet over Solana JSON-RPC and turns each open
 * position into a `ChainPosition` with fees and a liquidation price. `JupiterPerps` caches the
 * pool's custody list, derives every possible position address for the wallet, and fetches
 * custodies, their oracle accounts and those addresses in one `getMultipleAccounts` call. The
 * top-level functions decode raw account bytes at fixed offsets, derive program addresses with an
 * Ed25519 off-curve test, and redo the borrow-rate and fee math in `BigInteger` fixed point. The
 * JSON helpers turn malformed RPC responses into exceptions.
 */
package com.meldetra.chain

import com.meldetra.domain.PositionDto
import com.meldetra.wallet.Base58
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Base64
import kotlin.math.pow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Holds the cached pool metadata; `nowMs` is injectable so cache expiry and borrow-interest
 * accrual can be driven by a fixed clock.
 */
class JupiterPerps(private val http: ChainHttp, private val nowMs: () -> Long = { System.currentTimeMillis() }) {
    // Shared between callers and replaced whole on refresh, so a reader sees either the old or the
    // new custody list, never a mix.
    private var poolMeta: PoolMeta? = null
    private val poolMetaMutex = Mutex()

    // Throws if any custody or price account is missing or foreign, so one bad account fails the
    // whole call rather than dropping positions silently.
    suspend fun positionsFor(wallet: String): JupiterResult {
        val meta = loadPoolMeta()
        val custodyAddresses = meta.custodies.map { it.address }
        val candidates = positionCandidates(wallet, meta.custodies)
        // Accounts come back as: custodies, then their oracles, then position candidates.
        val response = getMultipleAccounts(
            custodyAddresses + meta.custodies.map { it.dovesAgOracle } + candidates.map { it.address }
        )
        // Interest accrual compares this against custody timestamps in seconds.
        val atSeconds = nowMs() / 1_000
        // Custodies are decoded again from this response rather than taken from the cache, so the
        // fee math uses state from the same slot as the positions.
        val custodyByAddress = custodyAddresses.take(meta.custodies.size)
            .mapIndexed { i, address -> address to response.accounts[i].requireOwned(JUPITER_PERPS_PROGRAM, "custody account").let { decodeCustody(address, it.data) } }
            .toMap()
        // The oracle accounts sit at indices n to 2n-1 in custody order, so index i pairs with
        // `custodyAddresses[i]`.
        val priceByCustody = response.accounts.drop(meta.custodies.size)
            .take(meta.custodies.size).mapIndexed { i, account -> custodyAddresses[i] to decodeAgPrice((account ?: throw IllegalArgumentException("price account")).data) }
            .toMap()
        // After dropping the 2n custody and oracle entries, index i lines up with `candidates[i]`,
        // so the candidate list and the request order must stay in step.
        val positions = response.accounts.drop(2 * meta.custodies.size).mapIndexedNotNull { i, account ->
            if (account == null || account.owner != JUPITER_PERPS_PROGRAM || !isPosition(account.data)) return@mapIndexedNotNull null
            val position = decodePosition(candidates[i].address, account.data)
            // A zero size marks a closed position whose account still exists; the owner check
            // keeps only positions belonging to this wallet.
            if (position.sizeUsd == BigInteger.ZERO || position.owner != wallet) return@mapIndexedNotNull null
            val custody = custodyByAddress[position.custody]
                ?: throw IllegalArgumentException("unknown custody")
            val collateralCustody = custodyByAddress[position.collateralCustody]
                ?: throw IllegalArgumentException("unknown custody")
            val mark = priceByCustody[position.custody]
                ?: throw IllegalArgumentException("unknown custody")
            val liquidation = liquidation(position, custody, collateralCustody, atSeconds)
            toOutput(position, custody, liquidation, mark)
        }
        return JupiterResult(response.slot, positions)
    }

    private suspend fun loadPoolMeta(): PoolMeta {
        val cached = poolMeta
        // This lock-free fast path returns a cached value younger than the TTL without suspending
        // on the mutex.
        if (cached != null && nowMs() - cached.fetchedAtMs < METADATA_TTL_MS) return cached
        poolMetaMutex.withLock {
            val locked = poolMeta
            // Re-checked under the lock so concurrent callers that queued behind a refresh reuse
            // its result instead of fetching again.
            if (locked != null && nowMs() - locked.fetchedAtMs < METADATA_TTL_MS) return locked
            // `singleOrNull` yields null on an empty list, which `requireOwned` then rejects.
            val pool = getMultipleAccounts(listOf(JUPITER_POOL)).accounts.singleOrNull()
                .requireOwned(JUPITER_PERPS_PROGRAM, "pool account")
            val custodies = decodePoolCustodies(pool.data)
            val fetched = getMultipleAccounts(custodies)
            // `custodies[i]` names the account at index i, because the RPC returns accounts in
            // request order and the count is checked in `getMultipleAccounts`.
            val meta = PoolMeta(nowMs(), fetched.accounts.mapIndexed { i, account ->
                account.requireOwned(JUPITER_PERPS_PROGRAM, "custody account").let { decodeCustody(custodies[i], it.data) }
            })
            poolMeta = meta
            return meta
        }
    }

    // Sends one JSON-RPC request and returns the slot with one entry per address, in request
    // order, using null where the account does not exist.
    private suspend fun getMultipleAccounts(addresses: List<String>): AccountResponse {
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", "getMultipleAccounts")
            put("params", JsonArray(listOf(JsonArray(addresses.map { JsonPrimitive(it) }), buildJsonObject {
                put("encoding", "base64")
                put("commitment", "confirmed")
            })))
        }.toString()
        val response = http.post(
            RPC_ENDPOINT,
            body,
            mapOf("content-type" to "application/json"),
        )
        val text = String(response.body)
        // Only the first 200 characters of a failing body go into the message.
        if (response.status !in 200..299) error("rpc ${response.status} ${text.take(200)}")
        val root = parseObject(text, "rpc")
        if ("error" in root) error("rpc ${root["error"]}")
        val result = root["result"]?.jsonObject ?: error("rpc no result")
        val context = result["context"]?.jsonObject ?: error("rpc context")
        val slot = asLong(context["slot"], "rpc slot")
        val value = result["value"]?.jsonArray ?: error("rpc value")
        // A length mismatch would break every index-based pairing in the callers, so it fails
        // here.
        if (value.size != addresses.size) error("rpc account count")
        return AccountResponse(slot, value.map { item ->
            if (item == JsonNull) return@map null
            val account = item.jsonObject
            val owner = asString(account["owner"], "rpc owner")
            // With base64 encoding the data field is an array whose first element is the encoded
            // bytes.
            val encoded = account["data"]?.jsonArray?.firstOrNull()
            val data = Base64.getDecoder().decode(asString(encoded, "rpc account data"))
            Account(owner, data)
        })
    }

    // Throws `IllegalArgumentException` with the label when the account is absent or owned by
    // another program.
    private fun Account?.requireOwned(program: String, label: String): Account {
        if (this == null || owner != program) throw IllegalArgumentException(label)
        return this
    }

    private companion object {
        /**
         * Ten minutes.
         */
        const val METADATA_TTL_MS = 600_000L
        const val RPC_ENDPOINT = "https://api.mainnet-beta.solana.com"
        const val JUPITER_PERPS_PROGRAM = "PERPHjGBqRHArX4DySjwM6UJHiR3sWAatqfdBS2qQJu"
        const val JUPITER_POOL = "5BUwFW4nRbftYTDMbgxykoFWqWHPzahFSNAaaaJtVKsq"
    }
}

// === Constants ===
private const val JLP_POOL = "5BUwFW4nRbftYTDMbgxykoFWqWHPzahFSNAaaaJtVKsq"
private const val PERPS_PROGRAM = "PERPHjGBqRHArX4DySjwM6UJHiR3sWAatqfdBS2qQJu"
private const val POOL_META_CACHE_MS = 10 * 60_000L
/**
 * USD amounts on chain are integers with six decimal places, so 150_000_000 means 150.0.
 */
private const val USD_DECIMALS = 1_000_000.0

// Layout offsets, sizes, and discriminators.
// Position discriminator: sha256("account:Position")[:8].
private val POSITION_DISCRIMINATOR =
    MessageDigest.getInstance("SHA-256").digest("account:Position".toByteArray()).copyOfRange(0, 8)
/**
 * Accounts shorter than this cannot hold every field `decodePosition` reads.
 */
private const val POSITION_MIN_SIZE = 210

/**
 * The Ed25519 field prime 2^255 - 19.
 */
private val ED25519_P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19))

/**
 * The curve constant d = -121665/121666 mod p.
 */
private val ED25519_D = BigInteger.valueOf(-121665).multiply(
    BigInteger.valueOf(121666).modInverse(ED25519_P)
).mod(ED25519_P)
/**
 * A square root of -1 mod p, used when the first square-root candidate fails.
 */
private val ED25519_SQRT_M1 = BigInteger.TWO.modPow(
    ED25519_P.subtract(BigInteger.ONE).shiftRight(2), ED25519_P
)
/**
 * Raising to (p+3)/8 gives a candidate square root, because p ≡ 5 mod 8.
 */
private val ED25519_SQRT_EXPONENT = ED25519_P.add(BigInteger.valueOf(3)).shiftRight(3)
private val ASSET_SYMBOLS = mapOf(
    "So11111111111111111111111111111111111111112" to "SOL",
    "7vfCXTUXx5WJV5JADk17DUJ4ksgau7utNKj4b963voxs" to "ETH",
    "3NZ9JMVBmGAqocybic2c7LQCJScmgsAZ6vQqTDzcqmJh" to "BTC",
    "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v" to "USDC",
    "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB" to "USDT",
    "JuprjznTrTSp2UFa3ZBUFgwdAmtZCq4MQCwysN55USD" to "JupUSD",
)

/** Custody account addresses from the pool account's `custodies` vec. */
internal fun decodePoolCustodies(data: ByteArray): List<String> {
    // The u32 read at byte 8 serves as a base offset, then the vec length sits at base+12 and
    // 32-byte keys follow from base+16.
    val r = Reader(data)
    val vec = r.u32(8).toInt()
    val count = r.u32(vec + 12).toInt()
    return List(count) { r.key(vec + 16 + it * 32) }
}

/** A custody with the fields the perps state math needs. */
internal fun decodeCustody(address: String, data: ByteArray): Custody {
    // Arguments are positional, so their order must match the `Custody` constructor and each
    // offset must match the account layout.
    val r = Reader(data)
    return Custody(
        address,
        r.key(40),
        r.u8(105) == 1,
        r.u64(151),
        r.u64(175),
        r.u64(222),
        r.u64(230),
        r.u128(262),
        r.i64(278),
        r.u64(286),
        r.u64(304),
        r.u64(352),
        r.u64(360),
        r.u64(368),
        r.u64(376),
        r.key(384),
        r.u128(1004),
        r.u128(1020),
    )
}

// === Fixed-point powers and PDA marker ===
private val BPS_POWER: BigInteger = BigInteger.valueOf(10_000)
/**
 * DBPS is a tenth of a basis point, so 100_000 means 100%.
 */
private val DBPS_POWER: BigInteger = BigInteger.valueOf(100_000)
/**
 * Rates and utilization are scaled by 1e9, so 500_000_000 means 50%.
 */
private val RATE_POWER: BigInteger = BigInteger.valueOf(1_000_000_000)
private val DEBT_POWER: BigInteger = RATE_POWER
private val HOURS_IN_A_YEAR: BigInteger = BigInteger.valueOf(8_760)
/**
 * Appended after the program id in every PDA preimage.
 */
private val PDA_MARKER = "ProgramDerivedAddress".toByteArray()

/** True when the data is at least position-sized and starts with the position discriminator. */
internal fun isPosition(data: ByteArray): Boolean {
    if (data.size < POSITION_MIN_SIZE) return false
    for (i in POSITION_DISCRIMINATOR.indices) if (data[i] != POSITION_DISCRIMINATOR[i]) return false
    return true
}

internal fun decodePosition(address: String, data: ByteArray): PerpsPosition {
    val r = Reader(data)
    // Side byte 1 is long and 2 is short; any other value fails `require` with
    // `IllegalArgumentException`.
    val side = r.u8(152)
    require(side == 1 || side == 2) { "position side" }
    return PerpsPosition(
        address,
        r.key(8),
        r.key(72),
        r.key(104),
        if (side == 1) "long" else "short",
        r.u64(153),
        r.u64(161),
        r.u64(169),
        r.u128(185),
    )
}

/** Oracle price: `u64` mantissa times 10^exponent, with its timestamp. */
internal fun decodeAgPrice(data: ByteArray): OraclePrice {
    val r = Reader(data)
    // For example, a mantissa of 15_012_345_678 with exponent -8 gives 150.12345678.
    return OraclePrice(r.u64(168).toDouble() * 10.0.pow(r.i8(176).toDouble()), r.i64(177))
}

/** PDA candidates over a wallet: per non-stable custody, the long first, then a short per stable collateral. */
internal fun positionCandidates(wallet: String, custodies: List<Custody>): List<Candidate> {
    val program = Base58.decode(PERPS_PROGRAM)
    val walletBytes = Base58.decode(wallet)
    val pool = Base58.decode(JLP_POOL)
    val seed = "position".toByteArray()
    fun derive(custody: String, collateral: String, side: String): Candidate {
        val pda = findProgramAddress(
            listOf(
                seed,
                walletBytes,
                pool,
                Base58.decode(custody),
                Base58.decode(collateral),
                byteArrayOf(if (side == "long") 1 else 2),
            ),
            program,
        )
        return Candidate(pda, custody, collateral, side)
    }
    val unstable = custodies.filter { !it.isStable }
    val stable = custodies.filter { it.isStable }
    val out = mutableListOf<Candidate>()
    for (c in unstable) {
        // A long uses its own custody as collateral.
        out += derive(c.address, c.address, "long")
        for (s in stable) out += derive(c.address, s.address, "short")
    }
    return out
}

/** Liquidation price, close fee and borrow fee for a position. */
internal fun liquidation(position: PerpsPosition, custody: Custody, collateral: Custody, now: Long): Liquidation {
    // The impact fee in bps grows with size; a zero scalar turns it off instead of dividing by
    // zero.
    val impactFee =
        if (custody.tradeImpactFeeScalar == BigInteger.ZERO) {
            BigInteger.ZERO
        } else {
            (position.sizeUsd * BPS_POWER).divCeil(custody.tradeImpactFeeScalar)
        }
    val totalBps = custody.decreasePositionBps + impactFee
    // For example, a size of 10_000_000_000 (10,000 USD) at 6 bps gives 6_000_000 (6 USD).
    val closeFeeUsd = (position.sizeUsd * totalBps) / BPS_POWER

    val cumulativeInterest = cumulativeInterestNow(collateral, now)
    // Interest accrued per unit of size since the position last snapshotted the rate.
    val deltaInterest = cumulativeInterest - position.cumulativeInterestSnapshot
    val borrowFeeUsd =
        (deltaInterest * position.sizeUsd) / RATE_POWER

    // maxLeverage is in bps, so 500_000 (50x) on 10,000 USD requires 200 USD.
    val requiredCollateral = (position.sizeUsd * BPS_POWER) / custody.maxLeverage
    // Continuing the example with 1,000 USD collateral and no borrow fee gives |206 - 1000| = 794
    // USD of slack.
    val positionLoss = abs((requiredCollateral + closeFeeUsd + borrowFeeUsd) - position.collateralUsd)
    // Price distance to liquidation; its direction depends on whether the collateral covers the requirement.
    val numerator = positionLoss * position.price
    val negative = (requiredCollateral + closeFeeUsd + borrowFeeUsd) > position.collateralUsd
    val liquidationPrice =
        when (position.side) {
            "long" -> if (negative) position.price + (numerator / position.sizeUsd) else position.price - (numerator / position.sizeUsd)
            else -> if (negative) position.price - (numerator / position.sizeUsd) else position.price + (numerator / position.sizeUsd)
        }
    return Liquidation(liquidationPrice, closeFeeUsd, borrowFeeUsd)
}

internal fun toOutput(position: PerpsPosition, custody: Custody, liquidation: Liquidation, price: OraclePrice): ChainPosition {
    // Mints without a known symbol show the first four characters of the mint address.
    val symbol = ASSET_SYMBOLS[custody.mint] ?: custody.mint.take(4)
    return ChainPosition(
        PositionDto(
            "jupiter-perps",
            position.address,
            symbol,
            position.side,
            position.price.toDouble() / USD_DECIMALS,
            position.sizeUsd.toDouble() / USD_DECIMALS,
            position.collateralUsd.toDouble() / USD_DECIMALS,
            liquidation.closeFeeUsd.toDouble() / USD_DECIMALS,
            liquidation.borrowFeeUsd.toDouble() / USD_DECIMALS,
            price.price,
            "protocol",
            liquidation.liquidationPrice.toDouble() / USD_DECIMALS,
            "https://jup.ag/perps",
        ),
        price.timestamp.toDouble(),
    )
}

// === Solana Pubkey.findProgramAddress ===

/** Ed25519 point test for a 32-byte compressed key; PDAs must be off the curve. */
internal fun isOnCurve(bytes: ByteArray): Boolean {
    if (bytes.size != 32) return false // only 32-byte keys can be curve points
    val p = ED25519_P
    // The key is little-endian with the x sign bit in the top bit of the last byte, so that bit is
    // cleared and the bytes reversed before reading y.
    val y = BigInteger(1, bytes.copyOf().also { it[31] = (it[31].toInt() and 0x7F).toByte() }.reversedArray())
    if (y >= p) return false // a compressed key with an out-of-range y is not a curve point
    val y2 = (y * y).mod(p)
    val u = (y2 - BigInteger.ONE).mod(p)
    val v = (ED25519_D * y2 + BigInteger.ONE).mod(p)
    if (v == BigInteger.ZERO) return false // no x solves the curve equation for this y
    // x² = (y² - 1) / (d·y² + 1) follows from the curve equation -x² + y² = 1 + d·x²·y².
    val xx = (u * v.modInverse(p)).mod(p)
    var x = xx.modPow(ED25519_SQRT_EXPONENT, p)
    if ((x * x).mod(p) != xx) x = (x * ED25519_SQRT_M1).mod(p)
    if ((x * x).mod(p) != xx) return false // not a square, y is off the curve
    if (x == BigInteger.ZERO && (bytes[31].toInt() and 0xFF) ushr 7 == 1) return false // x = 0 cannot carry a set sign bit
    return true
}

private fun findProgramAddress(seeds: List<ByteArray>, program: ByteArray): String {
    // The first bump from 255 downward whose hash is off the curve wins, so the result is
    // deterministic for given seeds.
    for (bump in 255 downTo 0) {
        // The preimage is the seeds, the bump byte, the program id and the marker, in that order.
        val preimage = concat(seeds + byteArrayOf(bump.toByte()) + program + PDA_MARKER)
        val hash = MessageDigest.getInstance("SHA-256").digest(preimage)
        if (!isOnCurve(hash)) return Base58.encode(hash)
    }
    error("no viable bump")
}

private fun concat(parts: List<ByteArray>): ByteArray {
    val out = ByteArray(parts.sumOf { it.size })
    var o = 0
    for (p in parts) {
        p.copyInto(out, o)
        o += p.size
    }
    return out
}

// === borrow rate ===

private fun cumulativeInterestNow(custody: Custody, nowSec: Long): BigInteger {
    // Without elapsed time or without owned tokens the stored rate stands unchanged.
    if (nowSec <= custody.lastUpdate || custody.owned == BigInteger.ZERO) return custody.cumulativeInterestRate
    val borrowRate = hourlyBorrowRate(custody)
    // For example, at 7134 per hour over 1800 seconds this adds 7134 × 1800 / 3600 = 3567.
    return custody.cumulativeInterestRate + (borrowRate * BigInteger.valueOf(nowSec - custody.lastUpdate)).divCeil(BigInteger.valueOf(3_600))
}

private fun hourlyBorrowRate(custody: Custody): BigInteger {
    // Debt net of accrued interest is clamped at zero and brought from 1e9 scale to token units,
    // rounding up.
    val debt = max(custody.debt - custody.borrowLendInterestsAccured, BigInteger.ZERO).divCeil(DEBT_POWER)
    val totalLockedAmount = custody.owned + debt
    val utilizedAmount = custody.locked + debt
    // A nonzero fixed hourly funding rate overrides the jump curve and scales with utilization.
    if (custody.hourlyFundingDbps != BigInteger.ZERO) {
        val hourlyFundingRate = (custody.hourlyFundingDbps * RATE_POWER) / DBPS_POWER
        return if (totalLockedAmount > BigInteger.ZERO && utilizedAmount > BigInteger.ZERO) {
            (utilizedAmount * hourlyFundingRate).divCeil(totalLockedAmount)
        } else {
            BigInteger.ZERO
        }
    }
    val utilization = if (totalLockedAmount > BigInteger.ZERO && utilizedAmount > BigInteger.ZERO) {
        (utilizedAmount * RATE_POWER) / totalLockedAmount
    } else {
        BigInteger.ZERO
    }
    // For example, at 50% utilization with a 80% target, a 0 bps minimum and a 1000 bps target
    // rate: base = ceil(5e8 × 1000 / 8e8) = 625 bps, so yearly = 62_500_000 and hourly = 7134.
    val yearlyRate = if (utilization <= custody.jumpTargetUtilizationRate) {
        val base = (utilization * (custody.jumpTargetRateBps - custody.jumpMinRateBps)).divCeil(custody.jumpTargetUtilizationRate)
        ((base + custody.jumpMinRateBps) * RATE_POWER) / BPS_POWER
    } else {
        // Above the target the rate climbs linearly from the target rate toward the maximum as
        // utilization approaches 100%.
        val maxRate = max(BigInteger.ZERO, custody.jumpMaxRateBps - custody.jumpTargetRateBps)
        val excess = max(BigInteger.ZERO, utilization - custody.jumpTargetUtilizationRate)
        val denominator = max(BigInteger.ZERO, RATE_POWER - custody.jumpTargetUtilizationRate)
        // a target utilization at or above 100% leaves no room above it
        if (denominator == BigInteger.ZERO) error("borrow rate denominator is 0")
        val additionalRate = (maxRate * excess).divCeil(denominator)
        (((additionalRate + custody.jumpTargetRateBps) * RATE_POWER) / BPS_POWER)
    }
    return yearlyRate / HOURS_IN_A_YEAR // hourly rate, rounded down
}

/**
 * 7/2 gives 4; with a nonzero remainder a negative quotient moves down by one and any other
 * quotient moves up by one.
 */
private fun BigInteger.divCeil(divisor: BigInteger): BigInteger {
    val (q, r) = divideAndRemainder(divisor)
    if (r == BigInteger.ZERO) return q
    return if (q.signum() < 0) q.subtract(BigInteger.ONE) else q.add(BigInteger.ONE)
}

private fun max(a: BigInteger, b: BigInteger): BigInteger = if (a > b) a else b

private fun abs(value: BigInteger): BigInteger = value.abs()

// === JSON helpers ===
internal fun parseObject(body: String, label: String): JsonObject = try {
    Json.parseToJsonElement(body).jsonObject
} catch (e: Exception) {
    throw IllegalStateException("$label invalid response", e)
}

internal fun asString(element: JsonElement?, label: String): String {
    // Null or a non-primitive element throws `IllegalStateException`, while a primitive that is
    // not a string fails `require`.
    val p = element as? JsonPrimitive ?: error("$label missing")
    require(p.isString) { "$label invalid" }
    return p.content
}

internal fun asLong(element: JsonElement?, label: String): Long {
    val p = element as? JsonPrimitive ?: error("$label missing")
    // Reads the content text, so both a JSON number and a numeric string are accepted.
    return p.content.toLongOrNull() ?: error("$label invalid")
}
