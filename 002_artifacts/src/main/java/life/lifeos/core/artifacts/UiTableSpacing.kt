package life.lifeos.core.artifacts

/** The padding at each side, the gap between cells, and whether the first column stays pinned. */
class UiTableSpacing(
    val edge: Int,
    val gap: Int,
    val pinned: Boolean,
)
