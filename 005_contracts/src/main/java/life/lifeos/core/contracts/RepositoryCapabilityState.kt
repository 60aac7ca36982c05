/*
 * Models a repository capability state as an open set. Six fixed objects each carry their wire
 * string in raw, and Unknown holds any other string, so of never fails on a string it has not
 * seen.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCapabilityStateSerializer::class)
sealed interface RepositoryCapabilityState {
  val raw: String

  data object Available : RepositoryCapabilityState {
    override val raw: String = "available"
  }

  data object ConfirmationRequired : RepositoryCapabilityState {
    override val raw: String = "confirmation_required"
  }

  data object ReadOnly : RepositoryCapabilityState {
    override val raw: String = "read_only"
  }

  data object Unsupported : RepositoryCapabilityState {
    override val raw: String = "unsupported"
  }

  /**
   * The string "unknown" maps to this object, not to Unknown, so it counts as a known value.
   */
  data object UnknownValue : RepositoryCapabilityState {
    override val raw: String = "unknown"
  }

  data object TemporarilyUnavailable : RepositoryCapabilityState {
    override val raw: String = "temporarily_unavailable"
  }

  data class Unknown(override val raw: String) : RepositoryCapabilityState

  companion object {
    val known = listOf(Available, ConfirmationRequired, ReadOnly, Unsupported, UnknownValue, TemporarilyUnavailable)

    /**
     * Searches known for an exact, case-sensitive raw match. For example, "read_only" gives
     * ReadOnly, while "Read_Only" gives Unknown("Read_Only").
     */
    fun of(raw: String): RepositoryCapabilityState = known.firstOrNull { value -> value.raw == raw } ?: Unknown(raw)

  }
}
