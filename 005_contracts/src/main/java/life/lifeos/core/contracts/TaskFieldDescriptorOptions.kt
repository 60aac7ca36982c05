package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * `TaskFieldDescriptor.options` — the field's available option source. Typed
 * as a string-backed open family — the known members are [Absent], [Inline],
 * and [Remote]; an unrecognized value decodes to [Unknown].
 */
@Serializable(with = TaskFieldDescriptorOptionsSerializer::class)
public sealed interface TaskFieldDescriptorOptions {
    /** The exact raw string on the wire. */
    public val raw: String

    /** The field has no option source (`"none"`). */
    public data object Absent : TaskFieldDescriptorOptions {
        /**
         * The wire string is "none", not the member name, and of() matches only this exact text.
         */
        override val raw: String = "none"
    }

    /** `"inline"`. */
    public data object Inline : TaskFieldDescriptorOptions {
        override val raw: String = "inline"
    }

    /** `"remote"`. */
    public data object Remote : TaskFieldDescriptorOptions {
        override val raw: String = "remote"
    }

    /** An options-source string this client does not know about (open set). */
    public data class Unknown(override val raw: String) : TaskFieldDescriptorOptions

    /**
     * of() compares exactly and case-sensitively, so "Inline" resolves to Unknown("Inline") with
     * the original text kept in raw. Build values through of(), because Unknown("inline") does not
     * equal Inline.
     */
    public companion object {
        /** The known options-source values. */
        public val known: List<TaskFieldDescriptorOptions> = listOf(Absent, Inline, Remote)

        /** Resolves a raw wire string to a known member, or [Unknown] otherwise. */
        public fun of(raw: String): TaskFieldDescriptorOptions = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
