package life.lifeos.core.artifacts

/**
 * Forwards a [PlaybackEvents] emission to a [LocalAudioEvents] target. Audio has
 * no video, so the video aspect is always ignored; everything else maps 1:1.
 */
internal class LocalAudioRelay(private val target: LocalAudioEvents) : PlaybackEvents {
    /**
     * Buffering is dropped, so the target only sees the playing flag.
     */
    override fun playingChanged(playing: Boolean, buffering: Boolean) = target.playingChanged(playing)
    override fun ready(durationMillis: Long) = target.ready(durationMillis)
    override fun ended() = target.ended()
    override fun videoAspect(aspect: Float) {}
    /**
     * Only the reason text is forwarded, so the failure kind is lost.
     */
    override fun failed(failure: PlaybackFailure, reason: String) = target.failed(reason)
}
