/*
 * Represents a value set that stays open: three fixed objects each carry a raw string, and any
 * other string is kept in an Unknown wrapper, so parsing never fails.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramAccountListSecretarySerializer::class)
sealed interface TelegramAccountListSecretary {
    val raw: String

    data object Supported : TelegramAccountListSecretary {
        override val raw: String = "supported"
    }

    data object Unsupported : TelegramAccountListSecretary {
        override val raw: String = "unsupported"
    }

    data object UnknownValue : TelegramAccountListSecretary {
        override val raw: String = "unknown"
    }

    /**
     * Holds any raw string not found in known; of never builds this for "unknown", because
     * UnknownValue matches that string first.
     */
    data class Unknown(override val raw: String) : TelegramAccountListSecretary

    companion object {
        val known: List<TelegramAccountListSecretary> = listOf(
            Supported,
            Unsupported,
            UnknownValue
        )

        /**
         * Does a linear search of known by exact raw match; for example, "supported" gives
         * Supported and "beta" gives Unknown("beta").
         */
        fun of(raw: String): TelegramAccountListSecretary = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
