/*
 * Represents the source app as four known singletons plus Unknown. The companion's of maps a raw
 * string to the matching singleton or wraps it in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Открытый enum.
@Serializable(with = AppSourceSerializer::class)
public sealed interface AppSource {
    public val raw: String
    public data object Lifeos : AppSource { override val raw: String = "lifeos" }
    public data object Telegram : AppSource { override val raw: String = "telegram" }
    public data object Mail : AppSource { override val raw: String = "mail" }
    public data object Whatsapp : AppSource { override val raw: String = "whatsapp" }
    /**
     * Keeps unmatched strings as given, for example "sms" becomes Unknown("sms") with raw "sms".
     */
    public data class Unknown(override val raw: String) : AppSource
    public companion object {
        public val known: List<AppSource> = listOf(Lifeos, Telegram, Mail, Whatsapp)
        /**
         * Matching is exact, so "Telegram" with a capital letter is Unknown.
         */
        public fun of(raw: String): AppSource = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
