/*
 * Represents why a model option is unavailable as an open set: two fixed reasons, each with its
 * own raw string, plus Unknown, which holds any other raw string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Why a model option is unavailable.
 *
 * Unknown raw values are preserved as [Unknown].
 */
@Serializable(with = MediaModelUnavailableReasonSerializer::class)
sealed interface MediaModelUnavailableReason {
    val raw: String

    data object ProviderUnconfigured : MediaModelUnavailableReason {
        override val raw: String = "provider_unconfigured"
        override fun toString(): String = "ProviderUnconfigured"
    }

    data object UnsupportedInputs : MediaModelUnavailableReason {
        override val raw: String = "unsupported_inputs"
        override fun toString(): String = "UnsupportedInputs"
    }

    data class Unknown(override val raw: String) : MediaModelUnavailableReason

    companion object {
        /**
         * Any new fixed reason must also be listed here, or of will turn its raw string into
         * Unknown instead of the singleton.
         */
        val known: List<MediaModelUnavailableReason> = listOf(ProviderUnconfigured, UnsupportedInputs)

        fun of(raw: String): MediaModelUnavailableReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
