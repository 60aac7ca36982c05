/*
 * Serializable reference to code at a given commit; path and refLabel are optional, and
 * EncodeDefault has them encoded even when left at their null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryLinkedCodeLocation(
  val commit: String,
  @EncodeDefault val path: String? = null,
  @EncodeDefault val refLabel: String? = null,
)
