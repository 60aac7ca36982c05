/*
 * Open set of capability states keyed by kebab-case raw strings; of maps known text to its
 * singleton and wraps anything else in Unknown, so unrecognised values keep their original text
 * instead of being rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CapabilityStateSerializer::class)
public sealed interface CapabilityState {
  public val raw: String

  public data object Available : CapabilityState {
    override val raw: String = "available"
  }

  public data object ReadOnly : CapabilityState {
    override val raw: String = "read-only"
  }

  public data object Unsupported : CapabilityState {
    override val raw: String = "unsupported"
  }

  /**
   * The literal "unknown" is a recognised value, distinct from the Unknown class that holds
   * unrecognised strings.
   */
  public data object UnknownValue : CapabilityState {
    override val raw: String = "unknown"
  }

  public data object TemporarilyUnavailable : CapabilityState {
    override val raw: String = "temporarily-unavailable"
  }

  public data class Unknown(
    override val raw: String,
  ) : CapabilityState

  public companion object {
    public val known: List<CapabilityState> =
      listOf(
        Available,
        ReadOnly,
        Unsupported,
        UnknownValue,
        TemporarilyUnavailable,
      )

    /**
     * The match is case-sensitive, so "Available" yields Unknown("Available"), not Available.
     */
    public fun of(raw: String): CapabilityState {
      return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }

  }
}
