package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AppActionRefusalSerializer::class)
sealed interface AppActionRefusal {
    val raw: kotlin.String

    data object DeleteMessages : AppActionRefusal {
        override val raw: kotlin.String = "delete_messages"
    }

    data object Members : AppActionRefusal {
        override val raw: kotlin.String = "members"
    }

    data object ChatSettings : AppActionRefusal {
        override val raw: kotlin.String = "chat_settings"
    }

    data object ForeignChat : AppActionRefusal {
        override val raw: kotlin.String = "foreign_chat"
    }

    data class Unknown(override val raw: kotlin.String) : AppActionRefusal

    companion object {
        /**
         * Every fixed case must be listed here, or of parses its raw string as Unknown.
         */
        val known: List<AppActionRefusal> =
            listOf(
                DeleteMessages,
                Members,
                ChatSettings,
                ForeignChat,
            )

        /**
         * Exact, case-sensitive match on raw; any other string, including empty, becomes Unknown
         * carrying it unchanged.
         */
        fun of(raw: kotlin.String): AppActionRefusal = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
