package life.lifeos.core.artifacts

/** A poster resolution outcome. */
internal sealed interface PosterState {
    /** The frame is not available yet. */
    data object Loading : PosterState

    /** A cover frame. */
    data class Ready(val poster: VideoPoster) : PosterState

    /** No frame could be produced. */
    data object Failed : PosterState
}
