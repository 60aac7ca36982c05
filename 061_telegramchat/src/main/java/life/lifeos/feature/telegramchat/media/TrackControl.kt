package life.lifeos.feature.telegramchat.media

/** One render's view of a track: where it stands and the tap to start/stop it. */
class TrackControl(
    val playing: Boolean,
    val loading: Boolean,
    /** Playback position within the track. */
    val position: Double,
    val toggle: (() -> Unit)?,
)
