package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Account locale preference. This is an open enum: a wire value that is
 * not one of the known locales is kept as [Unknown].
 *
 * Wire is the lowercase tag (`system` / `ru` / `en`).
 */
@Serializable(with = AccountLocaleSerializer::class)
sealed interface AccountLocale {
    val raw: String

    data object System : AccountLocale { override val raw = "system" }
    data object Ru : AccountLocale { override val raw = "ru" }
    data object En : AccountLocale { override val raw = "en" }

    data class Unknown(override val raw: String) : AccountLocale

    companion object {
        /**
         * A new locale object must be listed here, or of returns Unknown for its tag.
         */
        val known: List<AccountLocale> = listOf(System, Ru, En)

        /**
         * Matches raw exactly, case included, and returns Unknown otherwise, so raw always equals
         * the input tag.
         */
        fun of(raw: String): AccountLocale =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
