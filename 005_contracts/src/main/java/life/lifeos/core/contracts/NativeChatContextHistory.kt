/*
 * Models history state as an open set. Available, Empty and Unavailable are fixed values, and any
 * other raw string becomes an Unknown that keeps it, so unrecognised values are kept instead of
 * rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatContextHistorySerializer::class)
sealed interface NativeChatContextHistory {
  val raw: String

  data object Available : NativeChatContextHistory {
    override val raw: String = "available"
  }

  data object Empty : NativeChatContextHistory {
    override val raw: String = "empty"
  }

  data object Unavailable : NativeChatContextHistory {
    override val raw: String = "unavailable"
  }

  data class Unknown(
    override val raw: String,
  ) : NativeChatContextHistory

  companion object {
    val known: List<NativeChatContextHistory> = listOf(Available, Empty, Unavailable)

    /**
     * Returns the known value whose raw matches exactly, and Unknown otherwise. For example,
     * "empty" gives Empty.
     */
    fun of(raw: String): NativeChatContextHistory = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
