package life.lifeos.desktop.voice

import com.sun.jna.platform.win32.Kernel32

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import life.lifeos.core.observability.Logger

/**
 * Holds the system awake with `SetThreadExecutionState`. The state belongs to
 * the calling thread, so the flag is held/released from a single dedicated
 * executor.
 */
internal class ExecutionStateAwake(private val logger: Logger) : AwakeDuringTalk {
    private val thread: ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, "voice-awake").apply { isDaemon = true } }

    override fun hold() = set(ES_CONTINUOUS or ES_SYSTEM_REQUIRED)

    /**
     * ES_CONTINUOUS alone clears the system-required flag that hold set.
     */
    override fun release() = set(ES_CONTINUOUS)

    private fun set(flags: Int) {
        thread.execute {
            // Zero means failure. It is logged, not thrown, because this runs on the executor.
            if (Kernel32.INSTANCE.SetThreadExecutionState(flags) == 0) {
                logger.warning("voice_awake_failed", mapOf("os" to "windows"))
            }
        }
    }

    private companion object {
        const val ES_SYSTEM_REQUIRED = 0x00000001
        /**
         * 0x80000000 does not fit in Int, so toInt() keeps the bit pattern as a negative value for
         * the native call.
         */
        const val ES_CONTINUOUS = 0x80000000.toInt()
    }
}
