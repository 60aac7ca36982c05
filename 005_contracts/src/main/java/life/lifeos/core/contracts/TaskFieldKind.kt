package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Concrete shape of a task-descriptor field.
 */
@Serializable(with = TaskFieldKindSerializer::class)
sealed interface TaskFieldKind {
    /**
     * Raw strings must stay distinct; on a duplicate, of returns whichever kind is listed first.
     */
    val raw: String

    data object Text : TaskFieldKind {
        override val raw = "text"
    }

    data object RichText : TaskFieldKind {
        override val raw = "rich-text"
    }

    data object Enum : TaskFieldKind {
        override val raw = "enum"
    }

    data object MultiEnum : TaskFieldKind {
        override val raw = "multi-enum"
    }

    data object User : TaskFieldKind {
        override val raw = "user"
    }

    data object MultiUser : TaskFieldKind {
        override val raw = "multi-user"
    }

    data object Date : TaskFieldKind {
        override val raw = "date"
    }

    data object Number : TaskFieldKind {
        override val raw = "number"
    }

    data object Boolean : TaskFieldKind {
        override val raw = "boolean"
    }

    data object Timebox : TaskFieldKind {
        override val raw = "timebox"
    }

    /**
     * Reserved sentinel kind with the raw value `unknown`. NOT the same as
     * [Unknown] below.
     */
    data object UnknownValue : TaskFieldKind {
        override val raw = "unknown"
    }

    /**
     * A kind string this client doesn't recognise. Distinct from
     * [UnknownValue], which is the reserved sentinel. Produced by [of]
     * when no known kind matches.
     */
    data class Unknown(override val raw: String) : TaskFieldKind

    /**
     * A new kind object must also be listed in known, or of wraps its raw string in Unknown.
     */
    companion object {
        /** Closed vocabulary used for reverse mapping. */
        val known: List<TaskFieldKind> = listOf(
            Text,
            RichText,
            Enum,
            MultiEnum,
            User,
            MultiUser,
            Date,
            Number,
            Boolean,
            Timebox,
            UnknownValue,
        )

        /**
         * The string "unknown" resolves to UnknownValue; any unmatched string, empty included,
         * becomes Unknown carrying it unchanged, so of never throws.
         */
        fun of(raw: String): TaskFieldKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
