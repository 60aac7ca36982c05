/*
 * Models ceiling faults as an open set: three fixed objects plus Unknown, each carrying its wire
 * string in raw, which the companion maps back and the custom serializer reads.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ExternalAgentCeilingFaultSerializer::class)
public sealed interface ExternalAgentCeilingFault {
    public val raw: String

    public data object Shape : ExternalAgentCeilingFault {
        override val raw: String = "shape"
    }

    public data object WriteOutsideRead : ExternalAgentCeilingFault {
        override val raw: String = "write_outside_read"
    }

    public data object GroupsWithOwnerData : ExternalAgentCeilingFault {
        override val raw: String = "groups_with_owner_data"
    }

    /**
     * raw holds the unrecognized string exactly as given.
     */
    public data class Unknown(override val raw: String) : ExternalAgentCeilingFault

    public companion object {
        /**
         * of searches this list in order, so of("write_outside_read") returns WriteOutsideRead; a
         * new fixed fault must be listed here or it decodes as Unknown.
         */
        public val known: List<ExternalAgentCeilingFault> = listOf(Shape, WriteOutsideRead, GroupsWithOwnerData)

        // Raw values that match no known fault are kept as Unknown.
        public fun of(raw: String): ExternalAgentCeilingFault = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
