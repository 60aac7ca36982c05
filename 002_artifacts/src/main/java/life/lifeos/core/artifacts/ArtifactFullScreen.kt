package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/**
 * One file taken fullscreen: the [viewing] it belongs to and the [stage]
 * that is drawn for it.
 */
data class ArtifactFullScreen(
    val viewing: ArtifactViewing,
    val stage: Stage,
) {
  /** What full screen is showing once there is something that can be drawn. */
  sealed interface Stage {
    /** A gallery of media. */
    data class Media(
        val gallery: MediaGallery
    ) : Stage

    /** The pages of a site. */
    data class Site(
        val members: List<RoomArtifact>
    ) : Stage
  }

  /** The id of the [viewing]. */
  val id: String
    get() = viewing.id
}
