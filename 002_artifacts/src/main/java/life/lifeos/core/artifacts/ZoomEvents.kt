package life.lifeos.core.artifacts

/**
 * Gestures a zoomable surface reports to its parent.
 *
 * [onZoomChange] takes whether the surface is zoomed in; [onTap] reports a tap.
 */
class ZoomEvents(
    val onZoomChange: (zoomedIn: Boolean) -> Unit = {},
    val onTap: () -> Unit = {},
)
