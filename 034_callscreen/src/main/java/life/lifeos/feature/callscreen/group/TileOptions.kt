package life.lifeos.feature.callscreen.group

/**
 * Per-tile overlay options. [small] renders the tile in its small form.
 * [onGrid], when present, is the action that returns to the grid.
 */
class TileOptions(
    val small: Boolean = false,
    val onGrid: (() -> Unit)? = null,
)
