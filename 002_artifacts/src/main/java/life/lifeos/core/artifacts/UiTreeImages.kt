package life.lifeos.core.artifacts

/**
 * Resolves image sources to [UiTreeImage]s.
 */
interface UiTreeImages {
    /** Resolves [src]; [UiTreeImage.Missing] means there is nothing to show. */
    fun image(src: String): UiTreeImage
}
