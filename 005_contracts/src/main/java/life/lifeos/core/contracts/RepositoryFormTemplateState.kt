/*
 * Models template state as an open set: three known values, plus Unknown holding any other raw
 * string, so unrecognised input is kept rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryFormTemplateStateSerializer::class)
public sealed interface RepositoryFormTemplateState {
    public val raw: String

    public data object Available : RepositoryFormTemplateState {
        override val raw: String = "available"
    }
    public data object NativeForm : RepositoryFormTemplateState {
        override val raw: String = "native_form"
    }
    public data object Unavailable : RepositoryFormTemplateState {
        override val raw: String = "unavailable"
    }
    /**
     * Keeps the original string so it can be written back unchanged.
     */
    public data class Unknown(override val raw: String) : RepositoryFormTemplateState

    public companion object {
        public val known: List<RepositoryFormTemplateState> = listOf(Available, NativeForm, Unavailable)
        /**
         * Exact, case-sensitive match on raw: "native_form" gives NativeForm, "Native_Form" gives
         * Unknown("Native_Form").
         */
        public fun of(raw: String): RepositoryFormTemplateState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
