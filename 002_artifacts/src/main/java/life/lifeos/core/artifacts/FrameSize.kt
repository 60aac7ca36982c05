package life.lifeos.core.artifacts

/** A frame's width and height, and the orientation they give. */
internal data class FrameSize(val width: Int, val height: Int) {
    val square: Boolean
        get() = width == height

    /**
     * False for squares, so check square before reading orientation.
     */
    val landscape: Boolean
        get() = width > height
}
