package life.lifeos.core.artifacts

import org.bytedeco.ffmpeg.global.avcodec

/**
 * The feed thread: reads packets, routes them, waits for the tail to play
 * out, and services pending seek and rate requests.
 */
internal class PlaybackLoop(
    private val pipeline: PlaybackPipeline,
    private val control: SessionControl,
    private val onPlayedOut: () -> Unit,
) {
    fun run() {
        // The buffers are freed when the loop exits, even by an exception.
        FfmpegBuffers().use { buffers ->
            while (!control.closed) {
                // Waits for work on each pass, so the thread does not spin while idle.
                control.awaitWork()
                // A pending seek is applied before anything else is read.
                control.takeSeek()?.let(pipeline::seek)
                // Then any pending rate change.
                control.takeRate()?.let(pipeline::rate)
                // A seek or rate change still applies while paused; only reading stops.
                if (control.closed || control.isPaused) continue
                if (pipeline.media.read(buffers.packet)) {
                    try {
                        pipeline.route(buffers.packet, buffers, control)
                    } finally {
                        // Each packet is unref'd here, even when routing throws.
                        avcodec.av_packet_unref(buffers.packet)
                    }
                } else {
                    // At end of input, the pipeline is finished before the wait for played-out.
                    pipeline.finish(buffers, control)
                    // The end is reported only once the queued tail has played out.
                    if (playedOut()) onPlayedOut()
                }
            }
        }
    }

    /**
     * Blocks until what has been queued has been sounded. False when the
     * wait is interrupted, so nothing ends.
     */
    private fun playedOut(): Boolean {
        while (!pipeline.playedOut) {
            // An interrupt ends the wait without reporting an end.
            if (control.interrupted) return false
            // Wakes on a change or after 20 ms, so played-out is rechecked at least that often.
            control.awaitChange(POLL_MILLIS)
        }
        return true
    }

    private companion object {
        const val POLL_MILLIS = 20L
    }
}
