package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Known values: `"ok" | "stale" | "error"`.
 *
 * Open-enum fallback applies: unknown values lift into [Unknown] instead of
 * throwing.
 */
@Serializable(with = UiLiveStatusStatusSerializer::class)
sealed interface UiLiveStatusStatus {
    val raw: String

    data object Ok : UiLiveStatusStatus {
        override val raw = "ok"
    }

    data object Stale : UiLiveStatusStatus {
        override val raw = "stale"
    }

    data object Error : UiLiveStatusStatus {
        override val raw = "error"
    }

    data class Unknown(override val raw: String) : UiLiveStatusStatus

    companion object {
        /**
         * A new named value must also be listed here, or of() lifts its string into Unknown.
         */
        val known: List<UiLiveStatusStatus> = listOf(Ok, Stale, Error)

        /**
         * Matching is exact and case-sensitive, so "OK" becomes Unknown("OK").
         */
        fun of(raw: String): UiLiveStatusStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
