package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.observability.Logger
import kotlin.math.roundToInt

/**
 * [HTMLSnapshotter] backed by the off-screen [OffscreenEngine]. Opens one page per call; calls are
 * serialized through [queue].
 */
internal class OffscreenSnapshotter(
    private val engine: OffscreenEngine,
    private val queue: Mutex,
    private val logger: Logger,
) : HTMLSnapshotter {

    /**
     * The lock is held until the page is closed, so a second caller suspends until the previous
     * page has been released, not merely captured.
     */
    override suspend fun snapshot(bundle: OfflineBundle, frame: SnapshotFrame): ImageBitmap? = queue.withLock {
        val page = try {
            engine.open(OfflineSite(bundle, frame.appearance), frame.width.value.roundToInt(), frame.height.value.roundToInt())
        } catch (failure: CefUnavailableException) {
            // Engine unavailable: report a fixed token instead of the raw failure.
            throw OfflineHTMLException("cef_unavailable")
        }
        // Close the page on both the failure and the normal path, then scale the captured frame.
        val captured = try {
            capture(page, frame.appearance)
        } catch (failure: Throwable) {
            release(page)
            throw failure
        }
        release(page)
        PageFrameImages.scaled(captured, frame.pixelWidth)
    }

    /** Applies the requested color scheme, waits for the page to load and grabs a frame, within [TIMEOUT_MILLIS]. */
    private suspend fun capture(page: OffscreenPage, appearance: HtmlAppearance?): PageFrame = try {
        // One deadline covers the color scheme, the load and the frame together, so the whole
        // capture shares eight seconds.
        withTimeout(TIMEOUT_MILLIS) {
            // With no appearance, the page keeps whatever color scheme it opened with.
            appearance?.let { page.colorScheme(it.dark) }
            page.loaded()
            page.frame()
        }
    } catch (cancellation: TimeoutCancellationException) {
        // A CancellationException subclass: translated explicitly so the failure is the module's
        // fixed token instead of escaping as "TimeoutCancellationException: ...".
        throw OfflineHTMLException("timed_out")
    }

    /** Bounded close: a jammed browser must not wedge a caller that finished its own work. */
    private suspend fun release(page: OffscreenPage) = withContext(NonCancellable) {
        // Runs even if the caller was cancelled. A slow close is only logged, so an already
        // captured frame is still returned.
        if (withTimeoutOrNull(CLOSE_MILLIS) { page.close() } == null) {
            logger.warning("html_snapshot_close_slow")
        }
    }

    companion object {
        const val TIMEOUT_MILLIS = 8_000L
        const val CLOSE_MILLIS = 2_000L
    }
}
