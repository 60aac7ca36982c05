package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Presents timestamped frames as the media clock reaches each of them. The
 * bounded queue is the decode bound: with the queue full the producing thread
 * parks inside [put].
 */
class VideoPresenter(
    private val clock: MediaClock,
    private val frames: MutableStateFlow<ImageBitmap?>,
) : AutoCloseable {
    private val queue = LinkedBlockingQueue<TimedFrame>(CAPACITY)
    private val thread = Thread(::run, "lifeos-video").apply { isDaemon = true }

    @Volatile private var generation = 0

    @Volatile private var waiting = false

    @Volatile private var closed = false

    /** True when nothing is queued and the consumer is not waiting on a frame. */
    val idle: Boolean get() = queue.isEmpty() && !waiting

    fun start() = thread.start()

    fun offer(frame: TimedFrame) {
        // offer drops the frame when all six slots are full, while put waits for space. Both tag
        // the frame with the current generation.
        queue.offer(TimedFrame(frame.millis, frame.image, generation))
    }

    fun put(frame: TimedFrame) {
        queue.put(TimedFrame(frame.millis, frame.image, generation))
    }

    /**
     * Discards everything queued by bumping the expected generation, so a frame
     * the consumer has already dequeued but not yet shown cannot survive the
     * call either.
     */
    fun flush() {
        generation++
        queue.clear()
    }

    override fun close() {
        closed = true
        thread.interrupt()
    }

    private fun run() {
        var shown = -1
        try {
            while (!closed) {
                // The timed poll lets the loop notice closed even without an interrupt.
                val frame = queue.poll(50, TimeUnit.MILLISECONDS) ?: continue
                if (frame.generation != generation) continue
                // The first frame of a new generation is shown at once. Later ones wait for the
                // clock.
                if (frame.generation == shown && !due(frame)) continue
                frames.value = frame.image
                shown = frame.generation
            }
        } catch (interrupted: InterruptedException) {
            // Restores the interrupt flag that InterruptedException cleared.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Waits until the clock reaches the frame. Returns false when closed or
     * flushed mid-wait, or when the frame is [LATE_MILLIS] or more late and
     * another frame is already queued.
     */
    private fun due(frame: TimedFrame): Boolean {
        waiting = true
        try {
            while (!closed && frame.generation == generation) {
                val remaining = frame.millis - clock.positionMillis()
                // A frame at 1000 ms with the clock at 1150 is 150 ms late, so it is skipped only
                // if another frame is queued.
                if (remaining <= 0) return -remaining < LATE_MILLIS || queue.isEmpty()
                // Short sleeps let a flush or close end the wait within about 10 ms.
                Thread.sleep(minOf(remaining, SLICE_MILLIS))
            }
            return false
        } finally {
            waiting = false
        }
    }

    private companion object {
        const val CAPACITY = 6
        const val POLL_MILLIS = 50L
        const val SLICE_MILLIS = 10L
        const val LATE_MILLIS = 120L
    }
}
