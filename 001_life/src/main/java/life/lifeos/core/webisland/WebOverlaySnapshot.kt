package life.lifeos.core.webisland

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

import life.lifeos.core.observability.Logger

/**
 * Screenshot captor for the web island overlay.
 *
 * Any exception from the [capture] hook is caught here: the previous snapshot is cleared,
 * [failed] is set, and the reason is logged through the structured [logger]. Cancellation
 * is rethrown.
 */
@Stable
class WebOverlaySnapshot(
    private val logger: Logger,
) {
    /** The captured snapshot, or `null` when capture was not attempted or failed. */
    var image by mutableStateOf<ImageBitmap?>(null)
        private set

    /** Whether the most recent [capture] failed or timed out. */
    var failed by mutableStateOf(false)
        private set

    /**
     * Capture the current UI via the [frame] hook, giving up after [CAPTURE_MILLIS]; on any
     * failure, clear any previous snapshot and record why.
     */
    suspend fun capture(frame: suspend () -> ImageBitmap) {
        // The flag is reset before the attempt, so a success after an earlier failure clears it.
        // The old image stays visible until this capture resolves.
        failed = false
        image = try {
            withTimeout(CAPTURE_MILLIS) { frame() }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException. This catch must
            // stay above the next one, or a timeout would be rethrown instead of logged.
            refused("timed_out")
            // Returning skips the assignment, so the null image set by refused is not overwritten.
            return
        } catch (cancellation: CancellationException) {
            // Cancellation must still reach the coroutine system.
            throw cancellation
        } catch (failure: Exception) {
            refused(failure.reasonName())
            return
        }
    }

    /** Clear the snapshot (after the overlay dismisses). */
    fun clear() {
        image = null
        failed = false
    }

    /**
     * Drop the snapshot, mark the capture as failed and log [reason].
     */
    private fun refused(reason: String) {
        image = null
        failed = true
        logger.warning("web_island_overlay_snapshot_failed", mapOf("reason" to reason))
    }

    /** The [WebSnapshotException] reason, else the exception type's simple name. */
    private fun Exception.reasonName(): String =
        (this as? WebSnapshotException)?.reason ?: this::class.simpleName ?: "capture_failed"

    private companion object {
        /** How long a capture may take before it is refused as timed out. */
        const val CAPTURE_MILLIS = 2_000L
    }
}
