package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Purpose of a room. */
@Serializable(with = RoomInfoPurposeSerializer::class)
sealed interface RoomInfoPurpose {
    /** Raw wire value. */
    val raw: String

    /** Main room. */
    data object Main : RoomInfoPurpose {
        override val raw: String = "main"
    }

    /** LifeOS room. */
    data object Lifeos : RoomInfoPurpose {
        override val raw: String = "lifeos"
    }

    /** Group chat room. */
    data object Group : RoomInfoPurpose {
        override val raw: String = "group"
    }

    /** Direct chat room. */
    data object Direct : RoomInfoPurpose {
        override val raw: String = "direct"
    }

    /** Agent chat room. */
    data object Agent : RoomInfoPurpose {
        override val raw: String = "agent"
    }

    /** Channel room. */
    data object Channel : RoomInfoPurpose {
        override val raw: String = "channel"
    }

    /** Saved room. */
    data object Saved : RoomInfoPurpose {
        override val raw: String = "saved"
    }

    /** Agentfather room. */
    data object Agentfather : RoomInfoPurpose {
        override val raw: String = "agentfather"
    }

    /** External-agent room. */
    data object ExternalAgent : RoomInfoPurpose {
        /**
         * The wire value uses an underscore rather than the object name. Renaming the object
         * leaves decoding unchanged, but editing this string makes incoming "external_agent"
         * values decode as Unknown.
         */
        override val raw: String = "external_agent"
    }

    /** Any raw value not among the known variants. */
    data class Unknown(override val raw: String) : RoomInfoPurpose

    /**
     * Lookup scans known in order and the first match wins, so each raw value must stay unique in
     * this list. A variant not listed here decodes as Unknown(raw).
     */
    companion object {
        /** Known values. */
        val known: List<RoomInfoPurpose> = listOf(
            Main,
            Lifeos,
            Group,
            Direct,
            Agent,
            Channel,
            Saved,
            Agentfather,
            ExternalAgent,
        )

        /** Convert one raw value to known variant or Unknown(raw). */
        fun of(raw: String): RoomInfoPurpose = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
