/*
 * Serializable pairing of an id with a consent status; unrecognized status strings decode to
 * Unknown rather than failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FaceConsentDecision(
  @SerialName("id") val id: String,
  @SerialName("status") val status: FaceConsentDecisionStatus,
)
