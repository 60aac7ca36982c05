package life.lifeos.core.calls

/** What the screen should render right now. */
data class RelayVideo(
    val local: RelayPicture? = null,
    val remote: RelayPicture? = null,
    val mirrorsLocal: Boolean = true,
) {
    companion object {
        /**
         * All defaults: no local or remote picture, and the local view is mirrored.
         */
        val None = RelayVideo()
    }
}
