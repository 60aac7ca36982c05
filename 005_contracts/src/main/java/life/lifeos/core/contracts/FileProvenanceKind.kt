/*
 * Models file provenance as an open, string-backed set of values. Each known case is a singleton
 * with a fixed raw string. Any other string is kept in Unknown, so it is preserved rather than
 * rejected. The companion's of looks a string up in known, and the attached serializer routes
 * decoding through of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum: values outside [known] decode as [Unknown] instead of failing.
 */
@Serializable(with = FileProvenanceKindSerializer::class)
public sealed interface FileProvenanceKind {
    public val raw: String

    public data object Uploaded : FileProvenanceKind {
        override val raw: String = "uploaded"

        override fun toString(): String = "Uploaded"
    }

    public data object AgentCreated : FileProvenanceKind {
        override val raw: String = "agent_created"

        override fun toString(): String = "AgentCreated"
    }

    public data object AgentDownloaded : FileProvenanceKind {
        override val raw: String = "agent_downloaded"

        override fun toString(): String = "AgentDownloaded"
    }

    public data object RoomArtifact : FileProvenanceKind {
        override val raw: String = "room_artifact"

        override fun toString(): String = "RoomArtifact"
    }

    public data object ExternalCopy : FileProvenanceKind {
        override val raw: String = "external_copy"

        override fun toString(): String = "ExternalCopy"
    }

    /**
     * This is a real known case whose raw is literally "unknown". of("unknown") returns
     * UnknownValue, not Unknown("unknown").
     */
    public data object UnknownValue : FileProvenanceKind {
        override val raw: String = "unknown"

        override fun toString(): String = "UnknownValue"
    }

    public data class Unknown(
        override val raw: String,
    ) : FileProvenanceKind

    public companion object {
        public val known: List<FileProvenanceKind> = listOf(
            Uploaded,
            AgentCreated,
            AgentDownloaded,
            RoomArtifact,
            ExternalCopy,
            UnknownValue,
        )

        /**
         * Lookup is exact and case-sensitive. of("agent_created") gives AgentCreated, while
         * of("Agent_Created") gives Unknown("Agent_Created").
         */
        public fun of(raw: String): FileProvenanceKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
