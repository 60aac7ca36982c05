/*
 * Declares the JNA binding to the native ntg library, with a Pointer as an opaque instance handle
 * from instanceCreate that the per-instance calls take until instanceDestroy. Most calls return an
 * Int code, as NtgProtocols checks for getProtocol. Output comes back through caller-supplied
 * pointers, and the free functions release native memory those calls attached.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference

/** The direct JNA binding to the native ntg library. */
internal interface NtgNative : Library {
    /**
     * A JNA callback object must stay strongly referenced on the JVM side while native code may
     * call it, or it can be garbage-collected.
     */
    fun setLogCallback(callback: NtgLogCallback?, userData: Pointer?)
    fun getVersion(): String?
    fun lastError(): String?
    fun instanceCreate(): Pointer?
    fun instanceDestroy(handle: Pointer)
    fun createP2pCall(handle: Pointer, userId: Long): Int
    /**
     * Results come back through out and outLen as a buffer pointer and its length.
     */
    fun initExchange(
        handle: Pointer,
        userId: Long,
        dhConfig: NtgDhConfig.ByValue,
        gaHash: ByteArray?,
        gaHashLen: Long,
        out: PointerByReference,
        outLen: LongByReference,
    ): Int
    /**
     * Unlike initExchange, out here is caller-owned memory the function writes into.
     */
    fun exchangeKeys(
        handle: Pointer,
        userId: Long,
        key: ByteArray,
        keyLen: Long,
        fingerprint: Long,
        out: Pointer,
    ): Int
    /**
     * p2pAllowed is a 0/1 Byte as made by nativeFlag; servers and versions each come with an
     * explicit count.
     */
    fun connectP2p(
        handle: Pointer,
        userId: Long,
        servers: Pointer?,
        serversLen: Long,
        versions: Array<String?>,
        versionsLen: Long,
        p2pAllowed: Byte,
        customParameters: String,
    ): Int
    fun setStreamSources(
        handle: Pointer,
        chatId: Long,
        mode: Int,
        media: NtgMediaDescription.ByValue,
    ): Int
    /**
     * JNA copies a primitive array back after the call, so native writes into out reach the
     * caller.
     */
    fun mute(handle: Pointer, chatId: Long, out: ByteArray): Int
    fun unmute(handle: Pointer, chatId: Long, out: ByteArray): Int
    fun stop(handle: Pointer, chatId: Long): Int
    fun sendSignalingData(handle: Pointer, chatId: Long, data: ByteArray, length: Long): Int
    /**
     * As with setLogCallback, keep each callback referenced while the instance may invoke it.
     */
    fun onSignalingDataCallback(handle: Pointer, callback: NtgSignalingCallback, userData: Pointer?): Int
    fun onConnectionChangeCallback(handle: Pointer, callback: NtgConnectionCallback, userData: Pointer?): Int
    /**
     * NtgProtocols calls protocolFree in a finally after this, so the native buffers are released
     * even when reading fails.
     */
    fun getProtocol(out: Pointer): Int
    fun protocolFree(value: Pointer)
    /** Writes the available media devices into [out]. */
    fun getMediaDevices(out: Pointer): Int

    /** Frees the buffers filled by [getMediaDevices]. */
    fun mediaDevicesFree(value: Pointer)

    fun authParamsFree(value: Pointer)
    fun bytesFree(value: Pointer)
}
