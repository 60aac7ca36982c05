package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.contracts.RoomArtifactSource

/**
 * The one place that decides whether an agent file is a site.
 */
object SiteArchive {

  /** The mimes a site archive may carry. */
  private val mimes = setOf("application/zip", "application/x-zip-compressed", "application/octet-stream")

  /**
   * All four must hold; the mime is compared after `ArtifactMime.canonical`, and a generic
   * octet-stream still passes.
   */
  fun matches(artifact: RoomArtifact): Boolean =
    artifact.source == RoomArtifactSource.Agent &&
      artifact.kind == RoomArtifactKind.Site &&
      artifact.name.endsWith(".zip", ignoreCase = true) &&
      ArtifactMime.canonical(artifact.mime) in mimes
}
