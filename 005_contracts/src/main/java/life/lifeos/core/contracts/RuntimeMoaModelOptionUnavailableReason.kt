/*
 * Represents why a model option is unavailable. There are four fixed reasons, each tied to one raw
 * string, plus Unknown, which keeps any other string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeMoaModelOptionUnavailableReasonSerializer::class)
sealed interface RuntimeMoaModelOptionUnavailableReason {
    val raw: String

    data object ProviderNotEnabled : RuntimeMoaModelOptionUnavailableReason {
        override val raw: String = "provider_not_enabled"
    }

    data object NativeSurfaceUnsupported : RuntimeMoaModelOptionUnavailableReason {
        override val raw: String = "native_surface_unsupported"
    }

    data object PricingUnavailable : RuntimeMoaModelOptionUnavailableReason {
        override val raw: String = "pricing_unavailable"
    }

    data object ScopeNotEnabled : RuntimeMoaModelOptionUnavailableReason {
        override val raw: String = "scope_not_enabled"
    }

    /** Keeps a raw value that matches none of the known reasons. */
    data class Unknown(override val raw: String) : RuntimeMoaModelOptionUnavailableReason

    companion object {
        /**
         * This is the lookup table for of, so a reason left out of this list would come back as
         * Unknown.
         */
        val known: List<RuntimeMoaModelOptionUnavailableReason> =
            listOf(ProviderNotEnabled, NativeSurfaceUnsupported, PricingUnavailable, ScopeNotEnabled)

        /**
         * The match on raw is exact and case-sensitive: "pricing_unavailable" gives
         * PricingUnavailable, while "Pricing_Unavailable" gives Unknown("Pricing_Unavailable").
         */
        fun of(raw: String): RuntimeMoaModelOptionUnavailableReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
