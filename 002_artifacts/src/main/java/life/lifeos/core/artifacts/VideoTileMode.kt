package life.lifeos.core.artifacts

/** What a tile shows. */
enum class VideoTileMode {
    /** The only mode that is not live. */
    Poster,

    /**
     * Feed, Card and Message are all live.
     */
    Feed,

    Card,

    Message
}
