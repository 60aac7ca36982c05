/*
 * Models the catalog scope as two known values plus an Unknown wrapper that keeps any other
 * string. of() turns raw text into a typed value, and the annotation sends encoding and decoding
 * through NativeSkillCatalogScopeSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeSkillCatalogScopeSerializer::class)
sealed interface NativeSkillCatalogScope {
    /**
     * raw is the wire string: fixed for Owner and Managed, and whatever was passed in for Unknown.
     */
    val raw: String

    data object Owner : NativeSkillCatalogScope {
        override val raw: String = "owner"
    }

    data object Managed : NativeSkillCatalogScope {
        override val raw: String = "managed"
    }

    data class Unknown(override val raw: String) : NativeSkillCatalogScope

    companion object {
        /**
         * of() matches exactly and is case-sensitive, so of("managed") gives Managed, while
         * of("Owner") gives Unknown("Owner").
         */
        val known: List<NativeSkillCatalogScope> = listOf(
            Owner,
            Managed,
        )

        // Unrecognised raw values are kept as Unknown instead of failing.
        fun of(raw: String): NativeSkillCatalogScope = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
