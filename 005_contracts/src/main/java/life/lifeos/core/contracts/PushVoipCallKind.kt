/*
 * Models a VoIP push call kind as an open set: two fixed values, plus Unknown holding any other
 * string, so of(x).raw always equals x.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = PushVoipCallKindSerializer::class)
public sealed interface PushVoipCallKind {
    public val raw: String

    public data object Telegram : PushVoipCallKind { override val raw: String = "telegram" }
    public data object Lifeos : PushVoipCallKind { override val raw: String = "lifeos" }
    public data class Unknown(override val raw: String) : PushVoipCallKind

    public companion object {
        public val known: List<PushVoipCallKind> = listOf(Telegram, Lifeos)
        /**
         * Exact, case-sensitive match, so "Telegram" yields Unknown("Telegram").
         */
        public fun of(raw: String): PushVoipCallKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
