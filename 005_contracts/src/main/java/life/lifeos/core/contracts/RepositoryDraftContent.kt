/*
 * Declares the sealed content type of repository drafts, whose JSON form is handled by
 * RepositoryDraftContentSerializer; Unknown wraps a raw JsonElement.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RepositoryDraftContentSerializer::class)
public sealed interface RepositoryDraftContent {
  public data class Unknown(val raw: JsonElement) : RepositoryDraftContent
  public companion object {
  }
}
