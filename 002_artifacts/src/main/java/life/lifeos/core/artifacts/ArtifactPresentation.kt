package life.lifeos.core.artifacts

/**
 * What can be done with an artifact of one MIME type: whether it is audio,
 * video, an image, and whether it is viewable at all.
 */
internal data class ArtifactPresentation(
    val audible: Boolean,
    val playable: Boolean,
    val isImage: Boolean,
    val viewable: Boolean,
) {
    companion object {
        private val audio = setOf("audio/webm", "audio/ogg", "audio/wav", "audio/mpeg", "audio/mp4")
        private val video = setOf("video/mp4", "video/webm")
        private val images = setOf("image/png", "image/jpeg", "image/gif", "image/webp")

        /**
         * A MIME type in none of the sets gives all four flags false, so it is not viewable.
         */
        operator fun invoke(mime: String): ArtifactPresentation {
            // Lookups use the canonical form, so the sets must hold canonical MIME strings only.
            val canonical = ArtifactMime.canonical(mime)
            val audible = canonical in audio
            val playable = canonical in video
            val isImage = canonical in images
            // application/pdf counts as viewable although it is neither audio,
            // video nor an image.
            return ArtifactPresentation(audible, playable, isImage, audible || playable || isImage || canonical == "application/pdf")
        }
    }
}
