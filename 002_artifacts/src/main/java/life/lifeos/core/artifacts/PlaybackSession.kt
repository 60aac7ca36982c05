/*
 * Runs one playback on a daemon worker thread that opens a pipeline, seeks to the start position,
 * publishes it, reports readiness and then runs the playback loop. Caller-thread methods record
 * intent in SessionControl first, then act on the pipeline directly if one is published. A command
 * issued before the pipeline exists still reaches the worker through the control. Failures are
 * reported through events unless the session is already closed, and the pipeline reference is
 * cleared when the worker exits.
 */
package life.lifeos.core.artifacts

import java.io.IOException

/** One playback: owns its worker thread, pipeline, and control; state is published via [events]. */
internal class PlaybackSession(
    private val setup: SessionSetup,
    private val events: PlaybackEvents,
) {
    private val control = SessionControl(setup.options.rate)
    private val worker = Thread({ run() }, "lifeos-playback").apply { isDaemon = true }

    /**
     * Written by the worker and read by caller threads.
     */
    @Volatile
    private var pipeline: PlaybackPipeline? = null

    val id: String = setup.id

    /** The play clock, mid-session; the request's resume position while no pipeline is open. */
    val positionMillis: Long
        get() = pipeline?.clock?.positionMillis() ?: setup.options.startMillis

    val isPaused: Boolean get() = control.isPaused

    fun start() = worker.start()

    fun pause() {
        control.pause()
        pipeline?.pause()
        events.playingChanged(playing = false, buffering = false)
    }

    fun resume(rate: Float) {
        control.resume(rate)
        pipeline?.let { open ->
            open.audio?.output?.resume() ?: open.clock.resume()
        }
        events.playingChanged(playing = true, buffering = false)
    }

    fun seek(millis: Long) {
        control.seek(millis)
        pipeline?.let { open ->
            open.audio?.output?.flush()
            open.video?.dropQueued()
            open.clock.reset(millis)
        }
    }

    fun rate(rate: Float) = control.rate(rate)

    fun close() {
        control.close()
        pipeline?.let { open ->
            open.audio?.output?.pause()
            open.audio?.output?.flush()
            open.video?.dropQueued()
        }
        // An InterruptedException on the worker ends run without a failure event.
        worker.interrupt()
    }

    private fun run() {
        try {
            PlaybackPipeline.open(setup.input, setup.options, setup.host, setup.frames).use { open ->
                if (setup.options.startMillis > 0L) open.seek(setup.options.startMillis)
                pipeline = open
                // A pause that landed before the pipeline was published still takes effect.
                if (control.isPaused) open.pause()
                events.ready(open.durationMillis)
                open.video?.let { events.videoAspect(it.display.aspect) }
                events.playingChanged(playing = !control.isPaused, buffering = false)
                // At end of input a looping session restarts from zero; otherwise it rewinds and
                // pauses.
                PlaybackLoop(open, control) { if (setup.options.looping) open.seek(0L) else rewind(open) }.run()
            }
        } catch (unreachable: MediaUnreachable) {
            // After close, failures are expected and stay unreported.
            if (!control.closed) events.failed(PlaybackFailure.Unreachable, unreachable.cause?.message ?: "media_unreachable")
        } catch (failure: IOException) {
            if (!control.closed) events.failed(PlaybackFailure.Unreadable, failure.message ?: "media_failed")
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        } finally {
            pipeline = null
        }
    }

    /**
     * Leaves the session paused at zero, so a later resume replays from the start.
     */
    private fun rewind(open: PlaybackPipeline) {
        control.pause()
        open.pause()
        open.seek(0L)
        events.playingChanged(playing = false, buffering = false)
        events.ended()
    }
}
