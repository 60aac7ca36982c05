package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.artifacts.ArtifactViewing

/**
 * A media view's overflow actions.
 */
class MediaMenu(
  /** Presents the media view. */
  val presenter: ArtifactPresenter,
  /** Saves a media view; `null` when there is no save action. */
  val toSaved: ((ArtifactViewing) -> Unit)? = null,
)
