package life.lifeos.core.artifacts

/** How a set's tiles are composed around the overflow badge. See [ImageSetLayout.shape]. */
enum class ImageSetShape {
    /** One image (or none) — a single framed tile. */
    Single,

    /** Two images. */
    Pair,

    /** Three images. */
    Mosaic,

    /** Four or more (the cap); overflow beyond [ImageSetLayout.MAX_TILES] badges the last tile. */
    Grid,
}
