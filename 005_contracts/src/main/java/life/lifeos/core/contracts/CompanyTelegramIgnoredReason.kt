/*
 * Models the reasons a Telegram message was ignored as an open set: four fixed objects with wire
 * strings, plus Unknown holding any other string, so decoding never rejects a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = CompanyTelegramIgnoredReasonSerializer::class)
sealed interface CompanyTelegramIgnoredReason {
    val raw: String

    data object ChatUnbound : CompanyTelegramIgnoredReason {
        override val raw: String = "chat_unbound"
    }

    data object BindingInactive : CompanyTelegramIgnoredReason {
        override val raw: String = "binding_inactive"
    }

    data object EditNotSynced : CompanyTelegramIgnoredReason {
        override val raw: String = "edit_not_synced"
    }

    data object AgentUnbound : CompanyTelegramIgnoredReason {
        override val raw: String = "agent_unbound"
    }

    data class Unknown(override val raw: String) : CompanyTelegramIgnoredReason

    companion object {
        /**
         * A reason object left out of this list decodes as Unknown; of("edit_not_synced") finds
         * EditNotSynced only through this entry.
         */
        val known: List<CompanyTelegramIgnoredReason> = listOf(ChatUnbound, BindingInactive, EditNotSynced, AgentUnbound)

        // Values outside the known set are kept as Unknown instead of failing.
        fun of(raw: String): CompanyTelegramIgnoredReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
