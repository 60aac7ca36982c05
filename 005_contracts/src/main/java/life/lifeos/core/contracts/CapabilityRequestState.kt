/*
 * Open set of capability request states: three known raw strings map to singletons, and any other
 * string is kept as Unknown rather than rejected, so its text is not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CapabilityRequestStateSerializer::class)
public sealed interface CapabilityRequestState {
  public val raw: String

  public data object Pending : CapabilityRequestState {
    override val raw: String = "pending"
  }
  public data object Granted : CapabilityRequestState {
    override val raw: String = "granted"
  }
  public data object Refused : CapabilityRequestState {
    override val raw: String = "refused"
  }
  public data class Unknown(override val raw: String) : CapabilityRequestState

  public companion object {
    public val known: List<CapabilityRequestState> = listOf(
      Pending, Granted, Refused,
    )
    /**
     * Exact string match against known; text such as "denied" becomes Unknown("denied") instead of
     * failing.
     */
    public fun of(raw: String): CapabilityRequestState =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
