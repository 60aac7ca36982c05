package life.lifeos.core.designsystem

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

/**
 * Tracks where a row sits in the window so its edge zones can be computed against the window's edges.
 *
 * Returned from [rememberEdgeZoneTracker], which keeps [edges] in step with the window.
 */
class EdgeZoneTracker {
    /** Edge geometry and window width, republished on each composition. */
    var edges: WindowEdges = WindowEdges(0f, 0f, 0f, 0f)

    /**
     * Last window x seen while attached; zero until the first attached read.
     */
    private var nodeLeft: Float = 0f

    /** The row's layout coordinates, once placed. */
    var placed: LayoutCoordinates? = null

    /**
     * The zones for a node [nodeWidth] wide. A node that is not attached keeps the last left position seen.
     */
    fun zones(nodeWidth: Float): EdgeZones {
        // Read on every call so a moved or scrolled row shifts its zones; a detached node keeps
        // its old value instead of zero.
        placed?.takeIf(LayoutCoordinates::attachedUpToRoot)?.let { nodeLeft = it.positionInWindow().x }
        return edges.zonesFor(nodeLeft, nodeWidth)
    }
}
