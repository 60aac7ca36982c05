package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind

/** How an artifact renders by mime/kind. */
sealed interface ArtifactDisplay {
    data object Site : ArtifactDisplay
    data object Document : ArtifactDisplay
    data object Photo : ArtifactDisplay
    /** [playable]: the mime is one of the video containers treated as playable. */
    data class Video(val playable: Boolean) : ArtifactDisplay
    /** [playable]: the artifact's audio route is supported. */
    data class Audio(val playable: Boolean) : ArtifactDisplay
    /** An artifact that ArtifactType treats as structural. */
    data object Structured : ArtifactDisplay

    /** A photo or a video. */
    val isMedia: Boolean get() = this == Photo || this is Video

    /** Whether the video or audio can be played. */
    val isPlayable: Boolean get() = when (this) {
        is Video -> playable
        is Audio -> playable
        else -> false
    }

    /** Photos and playable videos fit the Gallery. */
    val fitsGallery: Boolean get() = this == Photo || this == Video(playable = true)

    companion object {
        // Image mimes not listed here, such as "image/svg+xml", fall through to Document.
        private val photoMimes = setOf(
            "image/png",
            "image/jpeg",
            "image/gif",
            "image/webp",
            "image/heic",
            "image/heif",
        )

        /** File extensions treated as photos when the mime is generic. */
        private val photoExtensions = setOf(
            "png", "jpg", "jpeg", "gif", "webp", "heic", "heif",
        )

        /** Video mimes treated as playable. */
        private val playableVideo = setOf(
            "video/mp4",
            "video/quicktime",
            "video/x-m4v",
            "video/webm",
            "video/3gpp",
        )

        /** Mimes that say nothing about the content. */
        private val genericMimes = setOf("", "application/octet-stream", "binary/octet-stream")

        fun of(artifact: RoomArtifact): ArtifactDisplay = when {
            // Checked first, so a structural artifact renders as Structured even when its kind is
            // Site, Deck or Page.
            ArtifactType.isStructural(artifact) -> Structured
            artifact.kind == RoomArtifactKind.Site
                || artifact.kind == RoomArtifactKind.Deck
                || artifact.kind == RoomArtifactKind.Page -> Site
            else -> {
                // Normalise the mime before matching it against the known sets.
                val mime = ArtifactMime.canonical(artifact.mime)
                // The file extension is consulted only for generic mimes, so a specific mime
                // always decides over the file name.
                when {
                    mime in photoMimes -> Photo
                    // Any video mime yields Video, but only the listed containers are playable, so
                    // "video/x-msvideo" gives Video(playable = false) and stays out of the
                    // Gallery.
                    mime.startsWith("video/") -> Video(playable = mime in playableVideo)
                    // Audio is playable only where its audio route is supported.
                    mime.startsWith("audio/") || mime == "application/ogg" ->
                        Audio(playable = AudioRoute.of(artifact) == AudioRoute.Supported)
                    // Reached only after the kind checks, so an HTML artifact of another kind
                    // still renders as Site.
                    mime == "text/html" -> Site
                    // A generic mime with a photo extension is still a photo; anything else is a Document.
                    mime in genericMimes && ArtifactFileKind.fileExtension(artifact.name) in photoExtensions -> Photo
                    else -> Document
                }
            }
        }
    }
}
