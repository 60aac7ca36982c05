package life.lifeos.core.telegramcalls

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.observability.Logger

/**
 * Camera control for a Telegram call.
 *
 * - public operations go through [run] under a label;
 * - [turnNow]/[lostNow] are called by code that already runs inside [run];
 * - failures are logged and surfaced as a [TelegramCallCameraNotice].
 */
class TelegramCallCamera internal constructor(
    private val media: TelegramCallMedia,
    private val logger: Logger,
    private val run: suspend (label: String, block: suspend () -> Unit) -> Unit,
) {
    private val mutable = MutableStateFlow(TelegramCallCameraState())
    val state: StateFlow<TelegramCallCameraState> = mutable.asStateFlow()

    /**
     * Volatile so reads of used see the latest write from any thread.
     */
    @Volatile private var turnedOn = false

    /** True once the camera was started successfully, unless the media
     *  reports that no camera frames arrive. */
    val used: Boolean
        get() = turnedOn && media.cameraFramed != false

    suspend fun turn(on: Boolean) = run("camera") { turnNow(on) }

    suspend fun switch() = run("camera_switch") {
        // Nothing to switch without a running capture.
        if (mutable.value.capturing) {
            attempt("switch", TelegramCallCameraNotice.SwitchFailed) {
                media.switchCamera()
            }
        }
    }

    suspend fun pause() = run("camera_pause") { pauseNow(true) }

    suspend fun resume() = run("camera_resume") { pauseNow(false) }

    fun dismissNotice() = mutable.update { it.copy(notice = null) }

    /** Turns the camera on or off; does nothing if already in the requested state. */
    internal suspend fun turnNow(on: Boolean) {
        val snap = mutable.value
        if (snap.on == on) return
        // State flips before the media call so observers see the request at once; a failed start
        // is reverted below.
        mutable.value = snap.copy(on = on, notice = null)
        val failed = !attempt(
            step = if (on) "start" else "stop",
            fallback = TelegramCallCameraNotice.Failed,
        ) { media.setCamera(on) }
        if (!failed && on) {
            // Only a start that succeeded counts for [used].
            turnedOn = true
        }
        if (failed && on) {
            // Keep the on bit in step with what actually runs.
            mutable.update { it.copy(on = false) }
        }
    }

    /** Turns a running camera off after it was lost and shows the failure notice. */
    internal suspend fun lostNow() {
        if (!mutable.value.on) return
        turnNow(false)
        // Set after turnNow, which clears the notice whenever it changes state, so the order
        // matters.
        mutable.update { it.copy(notice = TelegramCallCameraNotice.Failed) }
    }

    private suspend fun pauseNow(pause: Boolean) {
        val snap = mutable.value
        if (snap.paused == pause) return
        mutable.value = snap.copy(paused = pause)
        val failed = !attempt(
            step = if (pause) "pause" else "resume",
            fallback = TelegramCallCameraNotice.Failed,
        ) { media.pauseCamera(pause) }
        // A failed resume reports the camera as off; a failed pause keeps on and paused as set.
        if (failed && !pause) {
            mutable.update { it.copy(on = false) }
        }
    }

    /**
     * Returns false after logging and setting a notice; only cancellation escapes as an exception.
     */
    private suspend fun attempt(
        step: String,
        fallback: TelegramCallCameraNotice,
        body: suspend () -> Unit,
    ): Boolean {
        try {
            body()
            return true
        } catch (cause: CancellationException) {
            // Rethrow cancellation so a cancelled call is neither logged nor shown as a camera
            // failure.
            throw cause
        } catch (cause: Exception) {
            // A camera_denied reason overrides the caller's fallback notice.
            val denied =
                (cause as? TelegramCallsUnavailable)?.reason == "camera_denied"
            logger.warning(
                "telegram_call_camera_failed",
                mapOf("step" to step, "error" to cause.toString()),
            )
            mutable.update {
                it.copy(notice = if (denied) TelegramCallCameraNotice.Denied else fallback)
            }
            return false
        }
    }
}
