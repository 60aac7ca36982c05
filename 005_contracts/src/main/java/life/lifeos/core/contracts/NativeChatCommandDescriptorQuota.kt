/*
 * Models the quota kind as an open set of Absent, Model and an Unknown holding any other raw
 * string. It is serialized through the quota serializer using of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatCommandDescriptorQuotaSerializer::class)
public sealed interface NativeChatCommandDescriptorQuota {
    public val raw: String

    /**
     * The object is named Absent, but its raw string is "none", so of("none") returns Absent.
     */
    public data object Absent : NativeChatCommandDescriptorQuota {
        override val raw: String = "none"
    }

    public data object Model : NativeChatCommandDescriptorQuota {
        override val raw: String = "model"
    }

    public data class Unknown(override val raw: String) : NativeChatCommandDescriptorQuota

    public companion object {
        public val known: List<NativeChatCommandDescriptorQuota> = listOf(Absent, Model)

        public fun of(raw: String): NativeChatCommandDescriptorQuota =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
