package life.lifeos.core.webisland

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred

import org.cef.browser.WindowlessPainter

/**
 * One rendered frame at a time: a caller registers its request, asks for a repaint and waits. A
 * paint that arrives while nobody waits is dropped.
 */
internal class OffscreenFrames : WindowlessPainter {

    private val waiting = AtomicReference<CompletableDeferred<PageFrame>?>(null)

    /** The next full frame, produced with `repaint`; an empty view comes back as `no_layout`. */
    suspend fun next(repaint: () -> Unit): PageFrame {
        val frame = CompletableDeferred<PageFrame>()
        // Registered before `repaint` so a paint it triggers right away still finds the request.
        waiting.set(frame)
        try {
            repaint()
            return frame.await()
        } finally {
            // Clears only this call's request, not one a later caller has since registered.
            waiting.compareAndSet(frame, null)
        }
    }

    override fun paint(popup: Boolean, pixels: ByteBuffer, width: Int, height: Int) {
        // Popup paints are not page frames.
        if (popup) return
        // Claiming the request here means at most one paint completes it.
        val frame = waiting.getAndSet(null) ?: return
        if (width <= 0 || height <= 0) {
            frame.completeExceptionally(OfflineHTMLException("no_layout"))
            return
        }
        // Four bytes per pixel: 800 x 600 needs 1,920,000 bytes.
        val copy = ByteArray(width * height * BGRA_BYTES)
        try {
            // A duplicate reads from the start without moving the engine's own buffer position.
            pixels.duplicate().rewind().get(copy)
        } catch (_: BufferUnderflowException) {
            // A buffer shorter than the advertised size fails the waiting request instead of the callback.
            frame.completeExceptionally(OfflineHTMLException("frame_truncated"))
            return
        }
        frame.complete(PageFrame(width = width, height = height, pixels = copy))
    }

    private companion object {
        const val BGRA_BYTES = 4
    }
}
