package life.lifeos.core.artifacts

/** A rectangular tile frame given by origin and size. */
data class MediaTileFrame(val x: Double, val y: Double, val width: Double, val height: Double) {
    /**
     * With x = 10 and width = 40, maxX is 50.
     */
    val maxX: Double get() = x + width
    val maxY: Double get() = y + height
}
