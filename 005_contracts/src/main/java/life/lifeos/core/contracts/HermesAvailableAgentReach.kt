package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Reach reported for an available agent. Open enum.
 *
 * Unrecognised values fall through to [Unknown] rather than failing
 * deserialisation.
 */
@Serializable(with = HermesAvailableAgentReachSerializer::class)
sealed interface HermesAvailableAgentReach {

    /** The raw wire value. */
    val raw: String

    /** Host signalled it is behind NAT. */
    data object BehindNat : HermesAvailableAgentReach {
        /**
         * Serialised as this exact token; renaming it makes existing payloads decode as Unknown.
         */
        override val raw: String = "behind_nat"
    }

    /** The host is reachable. */
    data object Ok : HermesAvailableAgentReach {
        override val raw: String = "ok"
    }

    /** The host could not be reached. */
    data object Unreachable : HermesAvailableAgentReach {
        override val raw: String = "unreachable"
    }

    /** Forward-compatibility tolerance: a reach value not known to this contract. */
    data class Unknown(override val raw: String) : HermesAvailableAgentReach

    /**
     * A reach object missing from known is never returned by of, so its token decodes as Unknown;
     * matching is exact and case-sensitive, so "OK" also becomes Unknown.
     */
    companion object {
        /** The known reaches, in canonical order, for exhaustive iteration. */
        val known: List<HermesAvailableAgentReach> = listOf(Ok, Unreachable, BehindNat)

        /** Map a raw wire token to its reach, or [Unknown] when unrecognised. */
        fun of(raw: String): HermesAvailableAgentReach =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
