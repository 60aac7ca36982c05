/*
 * Maps form field kind strings to five named singletons, or to an Unknown case that keeps the
 * text; of() picks by exact raw match, and the attached serializer decodes through of() and
 * encodes raw, so unrecognized kinds round-trip unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum of form field kinds; never fails on unknown wire values.
 */
@Serializable(with = RepositoryFormFieldKindSerializer::class)
sealed interface RepositoryFormFieldKind {
    val raw: String

    data object Text : RepositoryFormFieldKind {
        override val raw = "text"
    }

    data object Markdown : RepositoryFormFieldKind {
        override val raw = "markdown"
    }

    data object Select : RepositoryFormFieldKind {
        override val raw = "select"
    }

    data object MultiSelect : RepositoryFormFieldKind {
        override val raw = "multi_select"
    }

    data object Boolean : RepositoryFormFieldKind {
        override val raw = "boolean"
    }

    data class Unknown(override val raw: kotlin.String) : RepositoryFormFieldKind

    companion object {
        val known: List<RepositoryFormFieldKind> = listOf(Text, Markdown, Select, MultiSelect, Boolean)

        /**
         * The match is exact and case-sensitive, so of("Text") gives Unknown("Text") and
         * of("date") gives Unknown("date").
         */
        fun of(raw: kotlin.String): RepositoryFormFieldKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
