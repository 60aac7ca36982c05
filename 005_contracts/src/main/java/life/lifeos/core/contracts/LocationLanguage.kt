/*
 * Models a language code as an open set: two known singletons plus Unknown, which keeps any other
 * raw string, so of() accepts every input instead of rejecting a new code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = LocationLanguageSerializer::class)
public sealed interface LocationLanguage {
    public val raw: String

    public data object Ru : LocationLanguage {
        override val raw: String = "ru"
    }

    public data object En : LocationLanguage {
        override val raw: String = "en"
    }

    public data class Unknown(override val raw: String) : LocationLanguage

    public companion object {
        /**
         * of() scans this list and matches raw exactly, so "RU" yields Unknown("RU") rather than
         * Ru.
         */
        public val known: List<LocationLanguage> = listOf(Ru, En)

        // Raw values outside the known set are kept as Unknown.
        public fun of(raw: String): LocationLanguage = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
