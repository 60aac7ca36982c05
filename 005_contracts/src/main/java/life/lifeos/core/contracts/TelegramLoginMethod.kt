package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramLoginMethodSerializer::class)
sealed interface TelegramLoginMethod {
  /**
   * Each known value needs a distinct raw, since of returns the first matching entry.
   */
  val raw: String

  data object Qr : TelegramLoginMethod { override val raw = "qr" }
  /**
   * A new case must also be added to known, or of will return Unknown for its string.
   */
  data object Phone : TelegramLoginMethod { override val raw = "phone" }

  /**
   * A `method` string this client doesn't yet know. [raw] carries the exact
   * wire string.
   */
  data class Unknown(override val raw: String) : TelegramLoginMethod

  companion object {
    /** Canonical wire strings, in declaration order. */
    val known: List<TelegramLoginMethod> = listOf(Qr, Phone)

    /**
     * Parse a wire string, mapping unknown values to [Unknown] without throwing.
     */
    fun of(raw: String): TelegramLoginMethod = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
