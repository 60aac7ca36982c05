/*
 * Models a runtime's allocation status as an open set of five fixed states plus Unknown, which
 * holds any other token. As a result, of maps every string to a state, and each state converts
 * back to the same token.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Allocation status of a runtime, serialized as its raw string token.
 */
@Serializable(with = RuntimeAllocationStatusStateSerializer::class)
public sealed interface RuntimeAllocationStatusState {
    /** Stable wire token. */
        public val raw: String

    public data object Absent : RuntimeAllocationStatusState {
        override val raw: String = "absent"
    }

    public data object Queued : RuntimeAllocationStatusState {
        override val raw: String = "queued"
    }

    public data object Provisioning : RuntimeAllocationStatusState {
        override val raw: String = "provisioning"
    }

    public data object Ready : RuntimeAllocationStatusState {
        override val raw: String = "ready"
    }

    public data object Failed : RuntimeAllocationStatusState {
        override val raw: String = "failed"
    }

    /** A raw token that matches none of the known states. */
    public data class Unknown(override val raw: String) : RuntimeAllocationStatusState

    public companion object {
        /**
         * These are the candidates that of searches, so a new fixed state left out of this list
         * would decode as Unknown.
         */
        public val known: List<RuntimeAllocationStatusState> = listOf(Absent, Queued, Provisioning, Ready, Failed)
        /**
         * Exact, case-sensitive match against known: "ready" gives Ready, while "READY" gives
         * Unknown("READY").
         */
        public fun of(raw: String): RuntimeAllocationStatusState = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
