/*
 * Models availability as an open set. Ready and Unavailable are fixed values, and any other raw
 * string becomes an Unknown that keeps it, so the string survives a round trip through the
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatContextAvailabilitySerializer::class)
sealed interface NativeChatContextAvailability {
  val raw: String

  data object Ready : NativeChatContextAvailability {
    override val raw: String = "ready"
  }

  data object Unavailable : NativeChatContextAvailability {
    override val raw: String = "unavailable"
  }

  data class Unknown(
    override val raw: String,
  ) : NativeChatContextAvailability

  companion object {
    val known: List<NativeChatContextAvailability> = listOf(Ready, Unavailable)

    /**
     * Matches the raw string against the known values. For example, "ready" gives Ready, while
     * "busy" gives Unknown("busy").
     */
    fun of(raw: String): NativeChatContextAvailability = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
