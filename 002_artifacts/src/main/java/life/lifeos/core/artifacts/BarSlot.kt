package life.lifeos.core.artifacts

/** Geometry of one bar: its left, right, top and bottom edges. */
internal data class BarSlot(val left: Float, val right: Float, val top: Float, val bottom: Float)
