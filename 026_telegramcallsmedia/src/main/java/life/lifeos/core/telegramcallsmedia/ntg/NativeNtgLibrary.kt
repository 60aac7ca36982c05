package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.CallbackThreadInitializer
import com.sun.jna.Native
import java.util.concurrent.ConcurrentHashMap
import life.lifeos.core.observability.Logger

private const val LOG_WARNING = 4
private const val LOG_ERROR = 8

class NativeNtgLibrary internal constructor(
    private val native: NtgNative,
    private val logger: Logger,
) : NtgLibrary {
    /**
     * Engines still open; each removes itself through the callback given in newEngine. Concurrent
     * because the shutdown hook reads it from another thread.
     */
    private val live = ConcurrentHashMap.newKeySet<NativeNtgEngine>()

    /**
     * Held in a field so the callback stays reachable while the native
     * library may still call it.
     */
    private val logCallback =
        NtgLogCallback { message, _ -> forward(message) }
            .also {
                // Native log threads are attached as daemon threads named ntgcalls-log, so they
                // never keep the JVM from exiting.
                Native.setCallbackThreadInitializer(
                    it,
                    CallbackThreadInitializer(true, false, "ntgcalls-log"),
                )
            }

    init {
        native.setLogCallback(logCallback, null)
        Runtime.getRuntime().addShutdownHook(
            Thread(
                {
                    // Copied first, since each close removes its engine from live.
                    live.toList().forEach { engine -> engine.close() }
                },
                "ntgcalls-shutdown",
            ),
        )
    }

    override fun version(): String = native.getVersion().orEmpty()

    override fun protocol() = NtgProtocols.read(native)

    override fun devices() = NtgDeviceLists.read(native)

    override fun newEngine(): NtgEngine {
        // A null handle is reported as code -1 with the library's last error.
        val handle =
            native.instanceCreate()
                ?: throw NtgFailure(-1, "instance_create", native.lastError())
        // Added only after the native instance exists, so live never holds a failed engine.
        return NativeNtgEngine(native, handle, logger) { live.remove(it) }
            .also(live::add)
    }

    /**
     * Forwards native messages at [LOG_WARNING] or above to the logger, with
     * texts cut to [MAX_LOG_TEXT] characters.
     */
    private fun forward(message: NtgLogMessage.ByValue) {
        if (message.level < LOG_WARNING) return
        // A null message pointer is logged as an empty text.
        val text = message.message?.getString(0).orEmpty()
        val details =
            mapOf(
                "source" to message.source.toString(),
                "message" to text.take(MAX_LOG_TEXT),
            )
        if (message.level >= LOG_ERROR) {
            logger.error("ntgcalls_native_error", details)
        } else {
            logger.warning("ntgcalls_native_warning", details)
        }
    }

    private companion object {
        /** Longest native text passed on to the logger. */
        const val MAX_LOG_TEXT = 300
    }
}

/**
 * A nonnegative code is success. A negative one is thrown as [NtgFailure]
 * together with the library's last error text.
 */
internal fun check(native: NtgNative, result: Int, call: String) {
    if (result < 0) {
        throw NtgFailure(result, call, native.lastError())
    }
}
