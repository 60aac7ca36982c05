package life.lifeos.desktop.window

/**
 * The live frame the window last had out of maximized.
 *
 * `observe` keeps the floating frame while the window is not maximized and reports it together with
 * the current maximized flag.
 */
class FrameTracker(private var floating: SavedFrame? = null) {
    fun observe(x: Int, y: Int, width: Int, height: Int, maximized: Boolean): SavedFrame {
        // While the window is maximized, the last floating bounds are kept, so un-maximizing can
        // return to them. Before any floating bounds exist, the current bounds are used.
        if (!maximized) floating = SavedFrame(x, y, width, height, maximized = false)
        val remembered = floating ?: SavedFrame(x, y, width, height, maximized = false)
        return remembered.copy(maximized = maximized)
    }
}
