/*
 * Turns a wallet's trading accounts and positions from the GUM HTTP service into ChainPosition
 * values. positionsFor fetches the market list and the accounts at the same time, then fetches
 * each account's positions in its own coroutine and filters the rows by isolation. Each kept row
 * gets a market freshness check before toOutput builds the result. getJson checks every response,
 * and the top-level required helpers parse every field. A malformed field, an error body, a stale
 * market or a liquidation price that cannot be reproduced throws IllegalStateException, so one bad
 * row fails the whole call.
 */
package com.meldetra.chain

import com.meldetra.domain.PositionDto
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.abs

class GumPerps(
    private val http: ChainHttp,
    private val nowSeconds: () -> Double = { System.currentTimeMillis() / 1_000.0 },
) {
    // Everything runs inside coroutineScope, so an exception in any child cancels the other
    // children and propagates from this call; the flattened result keeps the account order of the
    // response.
    suspend fun positionsFor(wallet: String): List<ChainPosition> = coroutineScope {
        val marketsDeferred = async { getJson("/markets") }
        val accountsDeferred = async { getJson("/tradingAccount", mapOf("X-PUBKEY" to wallet)) }
        val markets = marketsDeferred.await()
        val accountBody = accountsDeferred.await()

        val marketArray = markets as? JsonArray
            ?: error("GUM markets response is not an array")
        // With duplicate symbols the later market wins, because associate keeps the last pair.
        val marketsBySymbol = marketArray.associate { market ->
            val marketObject = market as? JsonObject ?: error("GUM market is invalid")
            requiredString(marketObject["symbol"], "GUM market symbol") to market
        }
        val accountsResponse = accountBody as? JsonObject
            ?: error("GUM trading accounts response is not an object")
        val exists = requiredBoolean(accountsResponse["exists"], "GUM exists flag")
        // A wallet without a trading account returns an empty list, and the accounts array is
        // never read.
        if (!exists) return@coroutineScope emptyList()

        val accountArray = accountsResponse["accounts"] as? JsonArray
            ?: error("GUM accounts response is not an array")

        accountArray.map { element ->
            async {
                val account = readAccount(element)
                // readAccount already requires a market for isolated accounts, so this guard
                // restates that precondition before the market is compared below.
                if (account.isolated && account.market == null) {
                    error("GUM ${account.pubkey} market is missing")
                }

                val positionsBody = getJson("/tradingAccount/${account.pubkey}/positions")
                val positions = positionsBody as? JsonArray
                    ?: error("GUM /tradingAccount/${account.pubkey}/positions response is not an array")
                val output = mutableListOf<ChainPosition>()
                for (positionElement in positions) {
                    val position = positionElement as? JsonObject
                        ?: error("GUM ${account.pubkey} position is invalid")
                    val isolated = requiredBoolean(
                        position["isolated"],
                        "GUM ${account.pubkey} position isolation",
                    )
                    // Cross accounts only surface cross rows; isolated accounts only their market.
                    if (account.isolated) {
                        if (
                            !isolated ||
                            position["symbol"] != JsonPrimitive(account.market ?: "")
                        ) {
                            continue
                        }
                    } else if (isolated) {
                        continue
                    }

                    val symbol = requiredString(position["symbol"], "GUM ${account.pubkey} position symbol")
                    val market = marketsBySymbol[symbol] ?: error("GUM unknown market $symbol")
                    validateFreshMarket(market, symbol)
                    // toOutput returns null for rows with nothing to report, and those rows are
                    // left out.
                    toOutput(account, position, market, symbol)?.let(output::add)
                }
                output
            }
        }.awaitAll().flatten()
    }

    // Accepts only a 2xx response whose body parses to an object or an array without error
    // markers. Anything else throws with the path in the message, so callers can cast the result
    // without checking it for errors again.
    internal suspend fun getJson(
        path: String,
        headers: Map<String, String> = emptyMap(),
    ): JsonElement {
        val response = http.get("$baseURL$path", headers)
        val text = String(response.body, Charsets.UTF_8)
        if (response.status !in 200..299) {
            error("GUM $path HTTP ${response.status}: ${text.take(200)}")
        }

        val body = try {
            Json.parseToJsonElement(text)
        } catch (e: Exception) {
            throw IllegalStateException("GUM $path returned invalid JSON", e)
        }
        // A bare JSON string, such as a quoted message, is treated as error text.
        if (body is JsonPrimitive && body.isString) {
            error("GUM $path: ${body.content}")
        }
        if (body == JsonNull) error("GUM $path returned an invalid body")

        if (body is JsonObject) {
            // An object counts as an error if it has an error key at all, or if code or status
            // holds one of the listed markers; contentEquals matches primitives only, so nested
            // objects in these fields are ignored.
            val isError = body.containsKey("error") ||
                body["code"]?.let { contentEquals(it, "SERVICE_DEGRADED") } == true ||
                body["status"]?.let { contentEquals(it, "error") } == true ||
                body["status"]?.let { contentEquals(it, "SERVICE_DEGRADED") } == true
            if (isError) {
                val detail = body["error"] ?: body["message"] ?: body["code"] ?: body["status"] ?: "unknown error"
                error("GUM $path: $detail")
            }
        } else if (body !is JsonArray) {
            error("GUM $path returned an invalid body")
        }
        return body
    }

    // An isolated account must have a string market, and every account needs a non-empty pubkey. A
    // cross account gets a null market whatever its row holds. A data field that is not an object
    // becomes null, and toOutput later rejects that.
    internal fun readAccount(element: JsonElement): GumAccount {
        val accountObject = element as? JsonObject ?: error("GUM trading account is invalid")
        val pubkey = requiredString(accountObject["pubkey"], "GUM trading account pubkey")
        if (pubkey.isEmpty()) error("GUM trading account is invalid")
        val isolated = requiredBoolean(accountObject["isolated"], "GUM trading account isolation")
        val market = if (isolated) {
            requiredString(accountObject["market"], "GUM $pubkey market")
        } else {
            null
        }
        return GumAccount(pubkey, isolated, market, accountObject["data"] as? JsonObject)
    }

    // Rejects a market whose timestamp is more than maxMarketAgeSeconds behind the clock; for
    // example, now 1000 and timestamp 930 give an age of 70 and fail. A timestamp ahead of the
    // clock gives a negative age and passes.
    internal fun validateFreshMarket(market: JsonElement, symbol: String) {
        val marketObject = market as? JsonObject ?: error("GUM $symbol market is invalid")
        val timestamp = requiredNumber(marketObject["timestamp"], "GUM $symbol market timestamp")
        if (nowSeconds() - timestamp > maxMarketAgeSeconds) {
            error("GUM $symbol market is stale")
        }
    }

    internal fun toOutput(
        account: GumAccount,
        position: JsonObject,
        market: JsonElement,
        symbol: String,
    ): ChainPosition? {
        val size = requiredNumber(position["size"], "GUM $symbol size")
        if (size < 0) error("GUM $symbol size is negative")
        val liquidation = position["liquidationPrice"]
        // A zero size or an explicit null liquidationPrice means there is nothing to report. If
        // the liquidationPrice key is missing, the requiredNumber call below throws instead.
        if (size == 0.0 || (position.containsKey("liquidationPrice") && liquidation == JsonNull)) {
            return null
        }

        val sideRaw = requiredString(position["side"], "GUM $symbol side")
        if (sideRaw != "Bid" && sideRaw != "Ask") error("GUM $symbol side is invalid")
        val entry = requiredNumber(position["avgEntryPrice"], "GUM $symbol entry price")
        val mark = requiredNumber(position["markPrice"], "GUM $symbol mark price")
        val liquidationPrice = requiredNumber(liquidation, "GUM $symbol liquidation price")
        val maintenanceMarginRatioBps = requiredNumber(
            position["maintenanceMarginRatioBps"],
            "GUM $symbol maintenance margin ratio",
        )
        if (entry <= 0.0 || mark <= 0.0 || liquidationPrice <= 0.0) {
            error("GUM $symbol prices must be positive")
        }

        val accountData = account.data ?: error("GUM ${account.pubkey} account data is missing")
        val accountValue = requiredNumber(accountData["accountValue"], "GUM ${account.pubkey} account value")
        val liquidationRequirement = requiredNumber(
            accountData["totalLiquidationRequirement"],
            "GUM ${account.pubkey} liquidation requirement",
        )
        if (accountValue <= 0.0) error("GUM ${account.pubkey} account value is not positive")

        // positionsFor calls validateFreshMarket before this call, and that check already throws
        // for a market that is not an object.
        val marketObject = market as JsonObject
        val takerFeeBps = requiredNumber(marketObject["takerFeeBps"], "GUM $symbol taker fee")
        val liquidationFeeBps = requiredNumber(marketObject["liquidationFeeBps"], "GUM $symbol liquidation fee")
        val notional = size * mark
        // All three rates are in basis points; maintenance 50, taker 5 and liquidation 5 give
        // 0.005 + 0.001 = 0.006.
        val executionCost = maintenanceMarginRatioBps / 10_000.0 + (takerFeeBps + liquidationFeeBps) / 10_000.0
        if (executionCost < 0 || executionCost >= 1) error("GUM $symbol margin ratio is invalid")
        // Removes this position's own share from the account requirement, leaving what the other
        // positions reserve.
        val reserved = liquidationRequirement - notional * executionCost
        val side = if (sideRaw == "Bid") "long" else "short"
        // numerator / denominator solves accountValue + size * (p - mark) = reserved + size * p *
        // executionCost for p on a long, and the same equation with the price move's sign flipped
        // on a short. For example, a long with size 2, mark 100, executionCost 0.006, requirement
        // 1.2 and accountValue 50 gives reserved 0, numerator 150, denominator 1.988 and p of
        // about 75.45.
        val numerator = if (side == "long") {
            reserved - accountValue + notional
        } else {
            accountValue - reserved + notional
        }
        val denominator = if (side == "long") {
            size * (1 - executionCost)
        } else {
            size * (1 + executionCost)
        }
        val calculatedLiquidation = numerator / denominator
        // The gap is relative to the reported price, and 0.005 allows 0.5 percent; a reported 75
        // against a calculated 75.45 is a 0.6 percent gap and fails.
        val difference = abs(calculatedLiquidation - liquidationPrice) / liquidationPrice
        if (!notional.isFinite() || !executionCost.isFinite() || !reserved.isFinite()) {
            error("GUM $symbol calculation is not finite")
        }
        if (!calculatedLiquidation.isFinite() || difference > maxLiquidationDifference) {
            error("GUM $symbol liquidation mismatch $calculatedLiquidation vs $liquidationPrice")
        }

        // The taker fee applies to the full notional; for example, 200 * 5 / 10000 = 0.1.
        val losingSideCloseFees = notional * takerFeeBps / 10_000.0
        val observedAt = requiredNumber(marketObject["timestamp"], "GUM $symbol market timestamp")
        if (!losingSideCloseFees.isFinite()) error("GUM $symbol close fee is not finite")
        // An isolated position reports its own collateral, which must be positive; a cross
        // position reports the whole account value that it shares with the account's other
        // positions.
        val collateral = if (account.isolated) {
            val value = requiredNumber(position["collateral"], "GUM $symbol collateral")
            if (value <= 0) error("GUM $symbol collateral is not positive")
            value
        } else {
            accountValue
        }

        return ChainPosition(
            position = PositionDto(
                protocol = "jupiter-beta",
                address = "${account.pubkey}:$symbol",
                asset = symbol,
                side = side,
                entryPrice = entry,
                sizeUsd = notional,
                collateralUsd = collateral,
                closeFeeUsd = losingSideCloseFees,
                borrowFeeUsd = 0.0,
                oraclePrice = mark,
                priceSource = "protocol",
                liquidationPrice = liquidationPrice,
                link = "https://jup.ag/perps",
            ),
            priceTime = observedAt,
        )
    }

    companion object {
        private const val baseURL = "https://gum-api.jup.net/jtx/mainnet-beta"
        private const val maxMarketAgeSeconds = 60.0
        private const val maxLiquidationDifference = 0.005
    }
}

/**
 * Accepts only a JSON string; JSON null and numbers are primitives but not strings, so they fail
 * as invalid rather than missing.
 */
internal fun requiredString(element: JsonElement?, label: String): String {
    val value = element as? JsonPrimitive ?: error("$label is missing")
    check(value.isString) { "$label is invalid" }
    return value.content
}

/**
 * Accepts only an unquoted true or false; the string "true" and JSON null both fail as invalid.
 */
internal fun requiredBoolean(element: JsonElement?, label: String): Boolean {
    val value = element as? JsonPrimitive ?: error("$label is missing")
    check(!value.isString) { "$label is invalid" }
    return when (value.content) {
        "true" -> true
        "false" -> false
        else -> error("$label is invalid")
    }
}

/**
 * Accepts numbers and numeric strings such as "12.5". A blank string counts as missing, and null,
 * other text, NaN or infinity fail as not finite.
 */
internal fun requiredNumber(element: JsonElement?, label: String): Double {
    val value = element as? JsonPrimitive ?: error("$label is missing")
    if (value.isString && value.content.isBlank()) error("$label is missing")
    return value.content.toDoubleOrNull()?.takeIf { it.isFinite() }
        ?: error("$label is not finite")
}

/**
 * Returns false for objects and arrays, and compares a string primitive by its unquoted content.
 */
internal fun contentEquals(element: JsonElement, expected: String): Boolean =
    (element as? JsonPrimitive)?.content == expected
