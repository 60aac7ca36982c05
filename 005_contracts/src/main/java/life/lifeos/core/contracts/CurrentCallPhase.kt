/*
 * Models a call phase as an open set: two known values plus Unknown, which keeps any other raw
 * string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CurrentCallPhaseSerializer::class)
public sealed interface CurrentCallPhase {
  public val raw: String

  public data object Ringing : CurrentCallPhase {
    override val raw: String = "ringing"
  }

  public data object Accepted : CurrentCallPhase {
    override val raw: String = "accepted"
  }

  public data class Unknown(override val raw: String) : CurrentCallPhase

  public companion object {
    public val known: List<CurrentCallPhase> = listOf(
      Ringing,
      Accepted,
    )

    /**
     * Matching is exact and case-sensitive, so "ringing" yields Ringing but "Ringing" yields
     * Unknown("Ringing").
     */
    public fun of(raw: String): CurrentCallPhase = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
