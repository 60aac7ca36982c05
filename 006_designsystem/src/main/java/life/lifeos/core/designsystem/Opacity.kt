package life.lifeos.core.designsystem

/**
 * Named alpha rungs shared by the design system.
 */
object Opacity {
    /**
     * Each role keeps its own name even where values match (disabled, dragSource and scrim are all
     * 0.4), so retuning one role never moves another.
     */
    const val barBackdrop = 0.93f
    const val barBackdropEdge = 0.7f
    const val dimmed = 0.6f

    /** Disabled content. */
    const val disabled = 0.4f

    const val dragSource = 0.4f
    const val edgeFadeSoft = 0.6f
    const val halo = 0.18f
    const val kbdOnDark = 0.2f
    const val noticeClose = 0.72f
    const val ownTime = 0.8f
    const val pending = 0.6f
    const val pinnedGlass = 0.88f
    const val pulseFaded = 0.45f
    const val scrim = 0.4f
    const val skeleton = 0.1f
    const val spinnerTrackDanger = 0.25f
    const val spinnerTrackOnAccent = 0.3f

    /**
     * State-layer rung of the alpha ladder: a tint over a state colour for hover, press, row-hover and
     * open-highlight washes, so the same wash reads the same on every surface.
     */
    const val stateHover = 0.08f
    /**
     * Row washes sit lighter than the general ones, and pressed stays stronger than hover in each
     * pair.
     */
    const val stateRowHover = 0.06f
    const val statePressed = 0.14f
    const val stateRowPressed = 0.10f
    const val stateExpanded = 0.06f
    const val stateNoticeHover = 0.12f
}
