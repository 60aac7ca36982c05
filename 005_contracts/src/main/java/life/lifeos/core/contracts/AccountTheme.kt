/*
 * Models the account theme as three fixed values plus a fallback that keeps any other raw string;
 * serialization goes through AccountThemeSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AccountThemeSerializer::class)
sealed interface AccountTheme {
    val raw: String

    data object System : AccountTheme {
        override val raw: String = "system"
    }

    data object Light : AccountTheme {
        override val raw: String = "light"
    }

    data object Dark : AccountTheme {
        override val raw: String = "dark"
    }

    data class Unknown(override val raw: String) : AccountTheme

    companion object {
        val known: List<AccountTheme> = listOf(System, Light, Dark)

        /**
         * Matches the exact, case-sensitive raw string: "dark" gives Dark, but "Dark" gives
         * Unknown("Dark").
         */
        fun of(raw: String): AccountTheme {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
