package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = RepositoryDraftContentSerializer::class)
public sealed interface RepositoryDraftContent {
  public data class Unknown(val raw: JsonElement) : RepositoryDraftContent
  public companion object {
    /**
     * Returns the same serializer named in the annotation, so explicit and implicit lookups agree.
     */
    public fun serializer(): KSerializer<RepositoryDraftContent> = RepositoryDraftContentSerializer
  }
}
