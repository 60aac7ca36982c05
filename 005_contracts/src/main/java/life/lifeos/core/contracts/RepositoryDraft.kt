package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One repository draft together with its typed content.
 */
@Serializable
public data class RepositoryDraft(
  @SerialName("accountGeneration") @EncodeDefault public val accountGeneration: Long? = null,
  @SerialName("accountId") @EncodeDefault public val accountId: String? = null,
  @SerialName("bindingId") val bindingId: String,
  @SerialName("content") val content: RepositoryDraftContent,
  @SerialName("id") val id: String,
  @SerialName("revision") val revision: Long,
  @SerialName("updatedAt") val updatedAt: String,
)
