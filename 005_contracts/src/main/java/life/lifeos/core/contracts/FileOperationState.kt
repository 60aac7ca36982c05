/*
 * Each state maps to a fixed lowercase raw string. Reading a string goes through of, and writing a
 * state uses raw. FileOperationStateSerializer wires both of these in, so a state read and written
 * again keeps the same string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Lifecycle states of a file operation. [Unknown] carries any other value verbatim.
 */
@Serializable(with = FileOperationStateSerializer::class)
sealed interface FileOperationState {
    val raw: String

    data object Prepared : FileOperationState { override val raw = "prepared" }
    data object Dispatched : FileOperationState { override val raw = "dispatched" }
    data object Running : FileOperationState { override val raw = "running" }
    data object Confirmed : FileOperationState { override val raw = "confirmed" }
    data object Failed : FileOperationState { override val raw = "failed" }
    data object Uncertain : FileOperationState { override val raw = "uncertain" }
    data object Partial : FileOperationState { override val raw = "partial" }
    data object Cancelled : FileOperationState { override val raw = "cancelled" }
    /**
     * of only builds this for strings with no match in known, so Unknown("running") never comes
     * from of.
     */
    data class Unknown(override val raw: String) : FileOperationState

    companion object {
        /**
         * A new state object must also be added here, or of returns Unknown for its raw string.
         */
        val known: List<FileOperationState> =
            listOf(Prepared, Dispatched, Running, Confirmed, Failed, Uncertain, Partial, Cancelled)

        /**
         * Returns the first entry whose raw equals the input exactly: "running" gives Running,
         * while "Running" gives Unknown("Running").
         */
        fun of(raw: String): FileOperationState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
