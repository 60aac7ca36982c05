package life.lifeos.feature.artifactviewer

/**
 * Result of expanding the current shot into a gallery.
 *
 * [Moved] carries the index the shot landed at, or `null` when it is unknown.
 */
sealed interface GalleryExpansion {
    data object Unchanged : GalleryExpansion

    data class Moved(val index: Int?) : GalleryExpansion

    /**
     * Distinct from Unchanged: the expansion was attempted and did not succeed.
     */
    data object Failed : GalleryExpansion
}
