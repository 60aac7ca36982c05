package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The Stage-2 mutable `HermesLink` fields, as an open enum: [known] lists the typed
 * variants, and any other raw value decodes to [Unknown].
 */
@Serializable(with = HermesLinkStage2FieldSerializer::class)
sealed interface HermesLinkStage2Field {
    /**
     * Wire string for this field. Decoding maps it back through [of], so renaming a value breaks
     * existing payloads.
     */
    val raw: String

    data object IntegrationId : HermesLinkStage2Field {
        override val raw: String = "integrationId"
    }

    data object AgentSlug : HermesLinkStage2Field {
        override val raw: String = "agentSlug"
    }

    data object AgentPath : HermesLinkStage2Field {
        override val raw: String = "agentPath"
    }

    data object IsDefault : HermesLinkStage2Field {
        override val raw: String = "isDefault"
    }

    data object Ceiling : HermesLinkStage2Field {
        override val raw: String = "ceiling"
    }

    data object CeilingRevision : HermesLinkStage2Field {
        override val raw: String = "ceilingRevision"
    }

    data object InboundPaused : HermesLinkStage2Field {
        override val raw: String = "inboundPaused"
    }

    data object OutboundPaused : HermesLinkStage2Field {
        override val raw: String = "outboundPaused"
    }

    /**
     * A raw value that matches none of the known variants, retained verbatim.
     */
    data class Unknown(override val raw: String) : HermesLinkStage2Field

    companion object {
        /**
         * A variant left out of this list decodes as [Unknown].
         */
        val known: List<HermesLinkStage2Field> = listOf(
            IntegrationId,
            AgentSlug,
            AgentPath,
            IsDefault,
            Ceiling,
            CeilingRevision,
            InboundPaused,
            OutboundPaused,
        )

        /**
         * Matching is an exact, case-sensitive comparison and the first hit in [known] wins, so
         * raw values must stay unique. Unrecognised strings, including empty ones, become
         * [Unknown] rather than failing.
         */
        fun of(raw: String): HermesLinkStage2Field =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
