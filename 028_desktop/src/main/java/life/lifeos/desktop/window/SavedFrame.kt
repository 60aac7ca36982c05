package life.lifeos.desktop.window

/** A window frame as kept in `window.properties`: position, size and whether it was maximized. */
data class SavedFrame(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val maximized: Boolean,
)
