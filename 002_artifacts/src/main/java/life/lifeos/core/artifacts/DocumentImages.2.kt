package life.lifeos.core.artifacts

/** Serves each ready image's thumbnail in place of its full bytes. */
fun UiTreeImages.thumbnailsInPlace(): UiTreeImages = object : UiTreeImages {
    // Only Ready images change; null and other states pass through untouched.
    override fun image(src: String): UiTreeImage? = when (val cached = this@thumbnailsInPlace.image(src)) {
        is UiTreeImage.Ready -> cached.copy(bytes = cached.thumbnail)
        else -> cached
    }
}
