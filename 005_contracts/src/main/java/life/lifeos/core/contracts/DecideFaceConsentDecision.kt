/*
 * Models a face-consent decision as an open set: grant, decline, or Unknown holding any other raw
 * string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = DecideFaceConsentDecisionSerializer::class)
public sealed interface DecideFaceConsentDecision {
  public val raw: String

  public data object Grant : DecideFaceConsentDecision {
    override val raw: String = "grant"
  }

  public data object Decline : DecideFaceConsentDecision {
    override val raw: String = "decline"
  }

  public data class Unknown(override val raw: String) : DecideFaceConsentDecision

  public companion object {
    public val known: List<DecideFaceConsentDecision> = listOf(
      Grant,
      Decline,
    )

    /**
     * Scans known in order and takes the first exact match; for example "decline" gives Decline,
     * while "maybe" gives Unknown("maybe").
     */
    public fun of(raw: String): DecideFaceConsentDecision = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
