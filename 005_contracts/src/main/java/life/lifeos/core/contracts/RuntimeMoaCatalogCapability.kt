/*
 * Represents a catalog capability as three fixed raw strings plus an Unknown case that keeps any
 * other string. Every value returns its input unchanged through raw, and serialization goes
 * through RuntimeMoaCatalogCapabilitySerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeMoaCatalogCapabilitySerializer::class)
sealed interface RuntimeMoaCatalogCapability {
    val raw: String

    data object Supported : RuntimeMoaCatalogCapability {
        override val raw: String = "supported"
    }

    data object Unsupported : RuntimeMoaCatalogCapability {
        override val raw: String = "unsupported"
    }

    data object Unavailable : RuntimeMoaCatalogCapability {
        override val raw: String = "unavailable"
    }

    data class Unknown(override val raw: String) : RuntimeMoaCatalogCapability

    companion object {
        val known = listOf(Supported, Unsupported, Unavailable)

        /**
         * Matching is exact and case-sensitive, so "Supported" becomes Unknown("Supported") rather
         * than Supported.
         */
        fun of(raw: String): RuntimeMoaCatalogCapability {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
