/*
 * Serializable consent request holding its id, the requester as a PersonSummary, and createdAt
 * kept as an unparsed String.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FaceConsentRequest(
  @SerialName("createdAt") val createdAt: String,
  @SerialName("id") val id: String,
  @SerialName("requester") val requester: PersonSummary,
)
