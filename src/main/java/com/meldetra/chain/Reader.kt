package com.meldetra.chain

import com.meldetra.wallet.Base58
import java.math.BigInteger

/** Little-endian fields of account data at byte offsets; reads past the end throw. */
class Reader(private val data: ByteArray) {
    fun u8(offset: Int): Int = data[offset].toInt() and 0xFF

    fun i8(offset: Int): Int = data[offset].toInt()

    fun u32(offset: Int): Long = unsigned(offset, 4).toLong()

    fun u64(offset: Int): BigInteger = unsigned(offset, 8)

    // The low 64 bits of the unsigned value are the two's complement i64.
    fun i64(offset: Int): Long = unsigned(offset, 8).toLong()

    fun u128(offset: Int): BigInteger = unsigned(offset, 16)

    /** A 32-byte public key as Base58. */
    fun key(offset: Int): String = Base58.encode(data.copyOfRange(offset, offset + 32))

    private fun unsigned(offset: Int, size: Int): BigInteger =
        BigInteger(1, data.copyOfRange(offset, offset + size).reversedArray())
}
