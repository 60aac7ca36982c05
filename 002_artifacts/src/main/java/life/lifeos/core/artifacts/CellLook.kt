package life.lifeos.core.artifacts

/** Edge flags for one cell. */
internal class CellLook(
    val head: Boolean,
    val end: Boolean,
    val bottom: Boolean,
)
