package life.lifeos.core.designsystem

/**
 * The smallest thing a browse surface needs to know about a unit of work in
 * order to launch it: its display text and whether it is finished.
 */
class WorkSummary(
    /** The unit's own name. */
    val title: String,
    /** What comes next under it, already phrased — `null` when there is none. */
    val subtitle: String?,
    /** True once the unit is complete. */
    val finished: Boolean,
)
