/*
 * Models the calls a trusted UI element can dispatch as an open set. Five singletons carry fixed
 * raw strings, Unknown keeps any other string, and of maps a raw string back to a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Call a trusted UI affordance dispatches; raw values outside the known set are kept as [Unknown]. */
@Serializable(with = UiTrustedCallSerializer::class)
sealed interface UiTrustedCall {
    val raw: String

    // --- known-call vocabulary ---
    data object SubmitSecret : UiTrustedCall { override val raw = "SubmitSecret" }
    data object SaveVariables : UiTrustedCall { override val raw = "SaveVariables" }
    data object Reject : UiTrustedCall { override val raw = "Reject" }
    data object AnswerInput : UiTrustedCall { override val raw = "AnswerInput" }
    data object Approve : UiTrustedCall { override val raw = "Approve" }

    data class Unknown(override val raw: String) : UiTrustedCall

    companion object {
        val known: List<UiTrustedCall> =
            listOf(SubmitSecret, SaveVariables, Reject, AnswerInput, Approve)
        /**
         * Exact, case-sensitive scan of known, e.g. "Approve" gives Approve, while "approve" gives
         * Unknown("approve").
         */
        fun of(raw: String): UiTrustedCall = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
