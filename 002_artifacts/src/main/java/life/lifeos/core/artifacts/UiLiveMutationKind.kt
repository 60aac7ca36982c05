package life.lifeos.core.artifacts

/**
 * The mutation the reader may run.
 *
 * @property tool the tool identifier.
 */
public enum class UiLiveMutationKind(public val tool: String) {
    /** Marks a task complete. */
    CloseTask("tasks.complete"),
    ;

    /**
     * Lookup needs an exact identifier match; any other tool gives null.
     */
    public companion object {
        /** @return the kind a tool identifier names, if it is a supported mutation. */
        public fun of(tool: String): UiLiveMutationKind? = entries.firstOrNull { it.tool == tool }
    }
}
