package life.lifeos.core.featurekit

/**
 * Where an overlay sits.
 */
enum class OverlayAnchor {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based
     * comparisons.
     */
    Window,
    TopEnd,
    Content,
}
