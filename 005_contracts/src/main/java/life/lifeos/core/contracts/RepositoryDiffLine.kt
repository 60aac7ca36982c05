package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** One line in a repository diff hunk. */
@Serializable
data class RepositoryDiffLine(
  /** Line role. */
  val kind: RepositoryDiffLineKind,
  /** New-file line number when the line has one. */
  @EncodeDefault val newLine: Long? = null,
  /** Old-file line number when the line has one. */
  @EncodeDefault val oldLine: Long? = null,
  /** Raw diff text. */
  val text: String,
)
