package life.lifeos.core.artifacts

import java.io.File

/**
 * An artifact file together with its MIME type and display name.
 */
data class ArtifactFile(
  val file: File,
  val mime: String,
  val name: String,
)
