/*
 * Models a provider scope usage status as an open set: two fixed values, plus Unknown, which holds
 * any other raw string, so that of never fails and keeps the original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ProviderScopeUsageStatusSerializer::class)
sealed interface ProviderScopeUsageStatus {
    val raw: String

    data object Available : ProviderScopeUsageStatus {
        override val raw = "available"
    }
    data object Unavailable : ProviderScopeUsageStatus {
        override val raw = "unavailable"
    }
    data class Unknown(override val raw: String) : ProviderScopeUsageStatus

    companion object {
        /**
         * Sets what of can match, in this order; a new fixed status must be added here, or its raw
         * value parses as Unknown.
         */
        val known = listOf<ProviderScopeUsageStatus>(Available, Unavailable)
        // Unrecognised raw values are kept as Unknown instead of failing.
        fun of(raw: String): ProviderScopeUsageStatus =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
