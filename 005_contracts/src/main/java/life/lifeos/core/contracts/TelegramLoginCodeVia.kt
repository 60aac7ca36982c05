/*
 * Models the delivery channel as an open set. Each of five fixed objects owns one wire string. Any
 * other string is kept as Unknown, so decoding never fails.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramLoginCodeViaSerializer::class)
sealed interface TelegramLoginCodeVia {
  val raw: String

  data object App : TelegramLoginCodeVia { override val raw = "app" }
  data object Sms : TelegramLoginCodeVia { override val raw = "sms" }
  data object Call : TelegramLoginCodeVia { override val raw = "call" }
  data object Email : TelegramLoginCodeVia { override val raw = "email" }
  data object Other : TelegramLoginCodeVia { override val raw = "other" }

  /** A `via` string this client doesn't yet know. See [TelegramLoginMethod.Unknown]. */
  data class Unknown(override val raw: String) : TelegramLoginCodeVia

  companion object {
    val known: List<TelegramLoginCodeVia> = listOf(App, Sms, Call, Email, Other)
    /**
     * Matching is exact and case-sensitive, so "SMS" becomes Unknown("SMS") rather than Sms.
     */
    fun of(raw: String): TelegramLoginCodeVia = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
