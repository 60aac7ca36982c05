package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Lifecycle state of an agent. Open string-backed enum: values that aren't known
 * are captured by [Unknown].
 */
@Serializable(with = AgentStatusSerializer::class)
sealed interface AgentStatus {
    /**
     * Written back unchanged by the serializer, so Unknown values round-trip intact.
     */
    val raw: String

    data object Provisioning : AgentStatus {
        override val raw = "provisioning"
    }

    data object Ready : AgentStatus {
        override val raw = "ready"
    }

    data object Failed : AgentStatus {
        override val raw = "failed"
    }

    data object Deleting : AgentStatus {
        override val raw = "deleting"
    }

    data object Deleted : AgentStatus {
        override val raw = "deleted"
    }

    /** A status string this client build doesn't know about. */
    data class Unknown(override val raw: String) : AgentStatus

    companion object {
        /**
         * A new status must also be listed here, or its own raw string decodes as Unknown. Raw
         * values must stay distinct; the first match wins.
         */
        val known: List<AgentStatus> = listOf(
            Provisioning, Ready, Failed, Deleting, Deleted,
        )

        /** Resolve a wire string to a known status, or [Unknown]. Never throws on a new value. */
        fun of(raw: String): AgentStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
