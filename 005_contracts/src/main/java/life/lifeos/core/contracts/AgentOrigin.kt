package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Where an agent run or conversation came from. Serialized through
 * `OpenEnumSerializer`, so values this client doesn't recognize decode to
 * [Unknown] instead of failing.
 */
@Serializable(with = AgentOriginSerializer::class)
sealed interface AgentOrigin {
    val raw: String

    data object MainChat : AgentOrigin {
        override val raw = "main_chat"
    }
    data object Manual : AgentOrigin {
        override val raw = "manual"
    }
    data object Group : AgentOrigin {
        override val raw = "group"
    }
    data class Unknown(override val raw: String) : AgentOrigin

    companion object {
        /**
         * A new object must be added here too, or its string decodes as Unknown.
         */
        val known: List<AgentOrigin> = listOf(MainChat, Manual, Group)
        /**
         * Unrecognized strings are kept inside Unknown, so raw still returns the received value.
         */
        fun of(raw: String): AgentOrigin = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
