package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Kind value of a room. */
@Serializable(with = RoomInfoKindSerializer::class)
sealed interface RoomInfoKind {
    /** Raw wire value. */
    val raw: String

    /** Group room. */
    data object Group : RoomInfoKind {
        override val raw: String = "group"
    }

    /** Direct room. */
    data object Direct : RoomInfoKind {
        override val raw: String = "direct"
    }

    /** Any raw value not among the known variants. */
    data class Unknown(override val raw: String) : RoomInfoKind

    /**
     * of() matches only variants listed in known; a new variant left out of that list decodes as
     * Unknown with its raw text. Unknown("group") built directly is not equal to Group.
     */
    companion object {
        /** Known values. */
        val known: List<RoomInfoKind> = listOf(Group, Direct)

        /** Convert one raw value to known variant or Unknown(raw). */
        fun of(raw: String): RoomInfoKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
