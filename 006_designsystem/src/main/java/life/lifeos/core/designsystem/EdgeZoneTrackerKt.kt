/*
 * Keeps one EdgeZoneTracker across recompositions and, on each composition, reads the edge-zone
 * width in pixels, the system-gesture insets and the window width. A SideEffect then writes them
 * into the tracker's edges, so zones() measures against the current window instead of the initial
 * zeros.
 */
@file:JvmName("EdgeZoneTrackerKt")

package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo

/** Width of each edge zone: the minimum touch target. */
private val EdgeZoneWidth = Metrics.touchTarget

/**
 * Remembers an [EdgeZoneTracker] whose edges follow the system-gesture insets and the window width.
 */
@Composable
fun rememberEdgeZoneTracker(): EdgeZoneTracker {
    val tracker = remember { EdgeZoneTracker() }
    val density = LocalDensity.current
    val layout = LocalLayoutDirection.current
    val gestures = WindowInsets.systemGestures
    val zone = with(density) { EdgeZoneWidth.toPx() }
    // Insets come back as whole pixels, resolved against the layout direction so left and right
    // mean physical sides.
    val leftInset = gestures.getLeft(density, layout)
    val rightInset = gestures.getRight(density, layout)
    val windowWidth = LocalWindowInfo.current.containerSize.width.toFloat()
    // Runs only once a composition commits, so an abandoned composition never overwrites the
    // tracker's edges.
    SideEffect {
        tracker.edges = WindowEdges(zone, leftInset.toFloat(), rightInset.toFloat(), windowWidth)
    }
    return tracker
}
