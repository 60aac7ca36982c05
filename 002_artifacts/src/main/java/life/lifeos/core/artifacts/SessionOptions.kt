package life.lifeos.core.artifacts

/** The part of a [PlaybackRequest] that a session is set up with. */
internal data class SessionOptions(
    val rate: Float,
    val muted: Boolean,
    val looping: Boolean,
    val startMillis: Long,
    val video: Boolean,
) {
    companion object {
        /**
         * Each field is taken unchanged from the request field of the same name.
         */
        fun of(request: PlaybackRequest) = SessionOptions(
            rate = request.rate,
            muted = request.muted,
            looping = request.looping,
            startMillis = request.startMillis,
            video = request.video,
        )
    }
}
