package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The timebox kind family.
 *
 * The wire value is a plain string: an unrecognized value is kept intact as
 * [Unknown], so callers must treat this family as open.
 */
@Serializable(with = TaskTimeboxKindSerializer::class)
public sealed interface TaskTimeboxKind {
    public val raw: String

    /**
     * The wire value is "none", not the name Absent, so renaming the object leaves the format
     * unchanged.
     */
    public data object Absent : TaskTimeboxKind { override val raw: String = "none" }

    public data object Cycle : TaskTimeboxKind { override val raw: String = "cycle" }

    public data object Sprint : TaskTimeboxKind { override val raw: String = "sprint" }

    public data class Unknown(override val raw: String) : TaskTimeboxKind

    public companion object {
        /**
         * of only matches kinds listed here, so a new object left out of this list is read back as
         * Unknown.
         */
        public val known: List<TaskTimeboxKind> = listOf(Absent, Cycle, Sprint)

        /** Resolves a raw wire string, falling back to [Unknown] for anything new. */
        public fun of(raw: String): TaskTimeboxKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
