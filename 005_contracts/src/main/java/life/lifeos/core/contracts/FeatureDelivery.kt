/*
 * Open set with two known values, flag and server, where any other string is kept as Unknown with
 * its original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FeatureDeliverySerializer::class)
sealed interface FeatureDelivery {
    val raw: String
    data object Flag : FeatureDelivery { override val raw = "flag" }
    data object Server : FeatureDelivery { override val raw = "server" }
    data class Unknown(override val raw: String) : FeatureDelivery

    companion object {
        val known = listOf(Flag, Server)
        /**
         * Looks through known in order, so of("server") gives Server and of("beta") gives
         * Unknown("beta").
         */
        fun of(raw: String): FeatureDelivery = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
