/*
 * Models command availability as an open set. Ready and PendingEvidence each have a fixed raw
 * string, and Unknown keeps any other string as given. The serializer named in the annotation
 * decodes with of and reads raw back out.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatCommandDescriptorAvailabilitySerializer::class)
public sealed interface NativeChatCommandDescriptorAvailability {
    public val raw: String

    public data object Ready : NativeChatCommandDescriptorAvailability {
        override val raw: String = "ready"
    }

    public data object PendingEvidence : NativeChatCommandDescriptorAvailability {
        override val raw: String = "pending_evidence"
    }

    /**
     * Unknown is a data class, so it compares by raw. An Unknown("ready") built directly is not
     * equal to Ready, so use of to get the known object.
     */
    public data class Unknown(override val raw: String) : NativeChatCommandDescriptorAvailability

    public companion object {
        public val known: List<NativeChatCommandDescriptorAvailability> =
            listOf(Ready, PendingEvidence)

        /**
         * Matching is exact over known. "ready" gives Ready, but "Ready" gives Unknown("Ready").
         */
        public fun of(raw: String): NativeChatCommandDescriptorAvailability =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
