/*
 * Models a refusal code as an open set. Five fixed objects each carry a wire string in raw, and
 * Unknown keeps any other string. As a result, an unrecognised value still yields a code that
 * holds its text. of maps a string to a code, and the serializer named on the interface handles
 * the wire form.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CompanyTelegramSendOutcomeRefusedCodeSerializer::class)
public sealed interface CompanyTelegramSendOutcomeRefusedCode {
  public val raw: String

  public data object TelegramChatMigrated : CompanyTelegramSendOutcomeRefusedCode {
    override val raw: String = "telegram_chat_migrated"
  }
  public data object TelegramGroupBotRemoved : CompanyTelegramSendOutcomeRefusedCode {
    override val raw: String = "telegram_group_bot_removed"
  }
  public data object TelegramGroupTopicUnbound : CompanyTelegramSendOutcomeRefusedCode {
    override val raw: String = "telegram_group_topic_unbound"
  }
  public data object TelegramRelayBotMismatch : CompanyTelegramSendOutcomeRefusedCode {
    override val raw: String = "telegram_relay_bot_mismatch"
  }
  public data object TelegramGroupFileRefused : CompanyTelegramSendOutcomeRefusedCode {
    override val raw: String = "telegram_group_file_refused"
  }
  /**
   * Holds any string not found in known; of("telegram_foo") gives Unknown("telegram_foo"), and two
   * such values are equal when their raw matches.
   */
  public data class Unknown(override val raw: String) : CompanyTelegramSendOutcomeRefusedCode

  public companion object {
    /** The known codes, matched by [raw] in [of]; anything else becomes [Unknown]. */
    public val known: List<CompanyTelegramSendOutcomeRefusedCode> = listOf(
      TelegramChatMigrated,
      TelegramGroupBotRemoved,
      TelegramGroupTopicUnbound,
      TelegramRelayBotMismatch,
      TelegramGroupFileRefused,
    )
    /**
     * Scans known in order for an exact, case-sensitive match on raw, so a differently cased
     * string falls through to Unknown.
     */
    public fun of(raw: String): CompanyTelegramSendOutcomeRefusedCode =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
