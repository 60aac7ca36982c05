package life.lifeos.core.artifacts

/**
 * The MIME a gallery item publishes under: the file's canonical MIME when it is an image or video
 * type, else one known for its extension, else its intent type.
 */
internal object GalleryMime {
    private const val IMAGE = "image/"
    private const val VIDEO = "video/"

    fun of(file: ArtifactFile): String {
        val mime = ArtifactMime.canonical(file.mime)
        // A canonical image or video MIME wins over the file's extension.
        if (mime.startsWith(IMAGE) || mime.startsWith(VIDEO)) return mime
        // Extensions map through the table below; anything unknown falls back to the intent type.
        return byExtension[ArtifactFileKind.fileExtension(file.name)]
            ?: ArtifactFileTypes.intentType(file.mime)
    }

    /**
     * Goes through the same fallbacks, so a known video extension marks a file as video even when
     * its stored MIME is generic.
     */
    fun isVideo(file: ArtifactFile) = of(file).startsWith(VIDEO)

    private val byExtension =
        mapOf(
            "png" to "image/png",
            "jpg" to "image/jpeg",
            "jpeg" to "image/jpeg",
            "gif" to "image/gif",
            "webp" to "image/webp",
            "heic" to "image/heic",
            "heif" to "image/heif",
            "mp4" to "video/mp4",
            "m4v" to "video/x-m4v",
            "mov" to "video/quicktime",
            "webm" to "video/webm",
            "3gp" to "video/3gpp",
        )
}
