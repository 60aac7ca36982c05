package life.lifeos.core.artifacts

/**
 * Every callback goes through post, so current() is checked when the event runs on the host's
 * dispatcher, not when the player raises it.
 */
class CurrentSessionEvents(
    private val target: PlaybackEvents,
    private val host: DesktopPlaybackHost,
    private val current: () -> Boolean,
) : PlaybackEvents {
    override fun playingChanged(playing: Boolean, buffering: Boolean) { post { target.playingChanged(playing, buffering) } }
    override fun ready(durationMillis: Long) { post { target.ready(durationMillis) } }
    override fun ended() { post { target.ended() } }
    override fun failed(failure: PlaybackFailure, reason: String) { post { target.failed(failure, reason) } }
    override fun videoAspect(aspect: Float) { post { target.videoAspect(aspect) } }

    // Events are delivered on the host's dispatcher and dropped once this session is no longer current.
    private fun post(event: () -> Unit) {
        host.dispatch { if (current()) event() }
    }
}
