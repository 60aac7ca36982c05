package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Grants or declines face consent. */
@Serializable
public data class DecideFaceConsent(
  @SerialName("decision")
  public val decision: DecideFaceConsentDecision,
)
