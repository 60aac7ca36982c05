/*
 * Drives one native ntgcalls instance that holds a single call, whose id is CALL, through JNA. The
 * call is created before the key exchange, which runs as initExchange and then exchangeKeys; the
 * call is then connected, and sources, signaling and mute are applied to it. A shared closed flag
 * links the native callback threads and close: once set, incoming events are dropped. Close calls
 * stop only when createP2pCall got past its check, then always destroys the handle and tells the
 * owner. Buffers the library allocates are copied into Kotlin arrays and freed at once.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Callback
import com.sun.jna.CallbackThreadInitializer
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.lang.ref.Reference
import java.util.concurrent.atomic.AtomicBoolean
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegramcalls.CallKey
import life.lifeos.core.telegramcalls.DhParameters
import life.lifeos.core.telegramcalls.MediaRoute

/**
 * One voice call running on the native ntgcalls library.
 *
 * Native callbacks run on daemon threads, and a listener that fails is logged rather than
 * propagated into the native library.
 */
internal class NativeNtgEngine(
    private val native: NtgNative,
    private val handle: Pointer,
    private val logger: Logger,
    private val onClosed: (NativeNtgEngine) -> Unit,
) : NtgEngine {
    private val closed = AtomicBoolean(false)

    // Held so the registered native callbacks stay reachable.
    private var signaling: NtgSignalingCallback? = null
    private var connection: NtgConnectionCallback? = null
    /**
     * Set only after create_p2p_call passes its check, so close skips stop for a call that never
     * got created.
     */
    private var created = false

    override fun onSignaling(listener: (ByteArray) -> Unit) {
        val callback =
            NtgSignalingCallback { _, _, data, length, _ ->
                if (data != null && !closed.get()) {
                    guarded("signaling") { listener(data.getByteArray(0, length.toInt())) }
                }
            }
        // The thread initializer is set before registration, so native threads that call back are
        // daemon threads carrying this name.
        daemon(callback, "ntgcalls-signaling")
        signaling = callback
        check(native, native.onSignalingDataCallback(handle, callback, null), "on_signaling_data_callback")
    }

    override fun onConnection(listener: (NtgConnection) -> Unit) {
        val callback =
            NtgConnectionCallback { _, _, info, _ ->
                if (!closed.get()) {
                    guarded("connection") {
                        listener(
                            NtgConnection.entries.getOrElse(info.state) { NtgConnection.Failed },
                        )
                    }
                }
            }
        daemon(callback, "ntgcalls-connection")
        connection = callback
        check(native, native.onConnectionChangeCallback(handle, callback, null), "on_connection_change_callback")
    }

    override fun createP2pCall() {
        check(native, native.createP2pCall(handle, CALL), "create_p2p_call")
        created = true
    }

    override fun initExchange(dh: DhParameters, gaHash: ByteArray?): ByteArray {
        val prime = nativeBytes(dh.p)
        val random = nativeBytes(dh.random)
        val parameters =
            NtgDhConfig.ByValue().apply {
                g = dh.g
                p = prime
                // Lengths come from the Kotlin arrays, not from the native copies.
                pLen = dh.p.size.toLong()
                this.random = random
                randomLen = dh.random.size.toLong()
            }
        val output = PointerByReference()
        val length = LongByReference()
        check(
            native,
            native.initExchange(handle, CALL, parameters, gaHash, gaHash?.size?.toLong() ?: 0L, output, length),
            "init_exchange",
        )
        return takeBytes(output.value, length.value)
    }

    override fun exchangeKeys(key: ByteArray, fingerprint: Long): CallKey {
        val auth = NtgAuthParams()
        // The library writes into the struct's own memory, and read() then loads those fields into
        // Kotlin.
        val destination = auth.pointer
        check(native, native.exchangeKeys(handle, CALL, key, key.size.toLong(), fingerprint, destination), "exchange_keys")
        auth.read()
        try {
            val material =
                auth.gAOrB?.getByteArray(0, auth.gAOrBLen.toInt()) ?: ByteArray(0)
            return CallKey(gA = material, fingerprint = auth.keyFingerprint)
        } finally {
            // Freed even when copying the key throws.
            native.authParamsFree(auth.pointer)
        }
    }

    override fun connectP2p(route: MediaRoute) {
        // Only the first element's pointer and the count are passed, so the servers are handed
        // over as one block; an empty list passes null and 0.
        val endpoints = NtgRtcServers.contiguous(route.servers)
        val versions = route.versions.toTypedArray<String?>()
        try {
            check(
                native,
                native.connectP2p(
                    handle,
                    CALL,
                    endpoints.firstOrNull()?.pointer,
                    endpoints.size.toLong(),
                    versions,
                    versions.size.toLong(),
                    nativeFlag(route.p2pAllowed),
                    route.customParameters?.takeIf { it.isNotBlank() } ?: NO_PARAMETERS,
                ),
                "connect_p2p",
            )
        } finally {
            // Keeps the server structs alive until the native call has returned.
            Reference.reachabilityFence(endpoints)
        }
    }

    override fun setSource(mode: NtgStreamMode, input: String) {
        val audio =
            NtgAudioDescription().apply {
                mediaSource = MEDIA_SOURCE_DEVICE
                sampleRate = SAMPLE_RATE
                channelCount = MONO
                this.input = input
                keepOpen = 0
                // write() copies the fields into native memory before the struct's pointer is
                // taken below.
                write()
            }
        val streams = NtgMediaDescription.ByValue().apply { microphone = audio.pointer }
        try {
            check(native, native.setStreamSources(handle, CALL, mode.raw, streams), "set_stream_sources")
        } finally {
            // Keeps the description's memory alive while the library reads it through that
            // pointer.
            Reference.reachabilityFence(audio)
        }
    }

    override fun sendSignaling(data: ByteArray) {
        check(native, native.sendSignalingData(handle, CALL, data, data.size.toLong()), "send_signaling_data")
    }

    override fun setMuted(muted: Boolean) {
        // A one-byte buffer is passed to mute and unmute alike, and the name given to check
        // follows the chosen operation.
        val chat = ByteArray(1)
        check(
            native,
            if (muted) native.mute(handle, CALL, chat) else native.unmute(handle, CALL, chat),
            if (muted) "mute" else "unmute",
        )
    }

    override fun close() {
        // getAndSet makes close run once; later calls return at once, and callbacks arriving from
        // now on see the flag and drop their events.
        if (closed.getAndSet(true)) return
        try {
            if (created) {
                check(native, native.stop(handle, CALL), "stop")
            }
        } catch (failure: NtgFailure) {
            // A failed stop is only logged; the instance is still destroyed below.
            logger.warning("telegram_call_media_stop_failed", mapOf("error" to (failure.message ?: "")))
        } finally {
            // Runs even when stop throws something other than NtgFailure, so the handle is always
            // destroyed and the owner always told.
            native.instanceDestroy(handle)
            onClosed(this)
        }
    }

    private fun takeBytes(data: Pointer?, length: Long): ByteArray {
        // A null pointer yields an empty array and nothing is freed.
        if (data == null) return ByteArray(0)
        try {
            return data.getByteArray(0, length.toInt())
        } finally {
            // Freed even if copying throws.
            native.bytesFree(data)
        }
    }

    private fun daemon(callback: Callback, name: String) {
        // The arguments mark the thread as a daemon, leave it attached rather than detaching it
        // after each call, and give it the name.
        Native.setCallbackThreadInitializer(callback, CallbackThreadInitializer(true, false, name))
    }

    private fun guarded(name: String, body: () -> Unit) {
        try {
            body()
        } catch (failure: RuntimeException) {
            // Only RuntimeException is caught; errors and checked throwables still reach the
            // native caller.
            logger.error("ntgcalls_callback_failed", failure, mapOf("callback" to name))
        }
    }

    private companion object {
        /** Id of the single call held by the native instance. */
        const val CALL = 1L

        /**
         * Sent when the route has no custom parameters, or only blank ones.
         */
        const val NO_PARAMETERS = "{}"

        /** Native media source id for a device input. */
        const val MEDIA_SOURCE_DEVICE = 4

        /** Sample rate in Hz. */
        const val SAMPLE_RATE = 48000

        /** One audio channel. */
        const val MONO: Byte = 1
    }
}
