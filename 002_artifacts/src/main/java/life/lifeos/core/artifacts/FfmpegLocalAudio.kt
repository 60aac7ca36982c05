package life.lifeos.core.artifacts

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Adapts the FFmpeg engine's session to the [LocalAudioPlayer] interface.
 * The session is created paused and only then started.
 */
internal class FfmpegLocalAudio(
    file: File,
    events: LocalAudioEvents,
    host: DesktopPlaybackHost,
) : LocalAudioPlayer {
    private val session: PlaybackSession
    /**
     * Read by the events predicate, which may run on another thread.
     */
    @Volatile
    private var closed = false

    init {
        // Checked before any session is built, so a missing file allocates nothing.
        if (!file.isFile) throw FileNotFoundException("audio_file_missing")
        session = PlaybackSession(
            setup = SessionSetup(
                id = file.path,
                input = MediaInput.Local(file),
                // Audio only, at a 1x rate, from the start, played once.
                options = SessionOptions(
                    rate = 1f,
                    muted = false,
                    looping = false,
                    startMillis = 0L,
                    video = false,
                ),
                frames = MutableStateFlow(null),
                host = host,
            ),
            // Events are suppressed after close.
            events = CurrentSessionEvents(LocalAudioRelay(events), host) { !closed },
        )
        // Start paused; play() resumes it.
        session.pause()
        session.start()
    }

    override val positionMillis: Long get() = session.positionMillis

    override fun play() {
        // Resumes at 1x, matching the rate the session was set up with.
        session.resume(1f)
    }

    override fun pause() = session.pause()

    /** Mutes the session's events, then closes it on the caller's thread. */
    override fun close() {
        // Set before closing so events raised during shutdown are already suppressed.
        closed = true
        session.close()
    }
}
