/*
 * Models an open set of string-coded values: four known singletons each carry a fixed raw string,
 * and any other string becomes Unknown, which keeps that text, instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FailureRetrySerializer::class)
sealed interface FailureRetry {
    val raw: String
    data object Never : FailureRetry { override val raw = "never" }
    data object Safe : FailureRetry { override val raw = "safe" }
    data object After : FailureRetry { override val raw = "after" }
    data object Uncertain : FailureRetry { override val raw = "uncertain" }
    data class Unknown(override val raw: String) : FailureRetry

    companion object {
        val known = listOf(Never, Safe, After, Uncertain)
        /**
         * The match is exact and case-sensitive, so of("safe") returns Safe while of("Safe")
         * returns Unknown("Safe").
         */
        fun of(raw: String): FailureRetry = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
