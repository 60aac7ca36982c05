package life.lifeos.core.artifacts

/** What to play and how a session behaves. */
data class PlaybackRequest(
    val stream: PlayableStream,
    val title: String,
    val video: Boolean,
    val rate: Float,
    val muted: Boolean = false,
    val looping: Boolean = false,
    val startMillis: Long = 0L,
)
