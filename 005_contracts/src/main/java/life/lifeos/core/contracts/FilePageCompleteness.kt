/*
 * Models page completeness as two known singletons plus an Unknown that holds any other raw
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Open enum: unrecognized raw values deserialize into Unknown instead of
// failing decode.
@Serializable(with = FilePageCompletenessSerializer::class)
public sealed interface FilePageCompleteness {
    public val raw: String

    public data object Complete : FilePageCompleteness {
        override val raw: String = "complete"
    }
    public data object Partial : FilePageCompleteness {
        override val raw: String = "partial"
    }
public data class Unknown(override val raw: String) : FilePageCompleteness

    public companion object {
        public val known: List<FilePageCompleteness> = listOf(
            Complete,
            Partial,
        )

        /**
         * Exact, case-sensitive match in list order: "partial" gives Partial, while "Partial"
         * gives Unknown("Partial").
         */
        public fun of(raw: String): FilePageCompleteness =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
