/*
 * Convert Kotlin values to native forms: 0/1 flags and copied byte buffers.
 */
@file:JvmName("NtgRtcServersKt")

package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Memory

internal fun nativeFlag(value: Boolean): Byte = if (value) 1 else 0

/**
 * At least one byte, since JNA Memory rejects size zero.
 */
internal fun nativeBytes(bytes: ByteArray): Memory =
    Memory(bytes.size.toLong().coerceAtLeast(1)).also { it.write(0, bytes, 0, bytes.size) }
