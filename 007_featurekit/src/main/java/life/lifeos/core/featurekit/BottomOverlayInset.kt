package life.lifeos.core.featurekit

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp


/**
 * Tracks how much vertical space the fixed bottom floaters occupy along the bottom edge of a screen.
 *
 * Two things float over that band — the quick-launcher **bar** and the summon **dock**. Each reports its own
 * height; when a floater goes away it clears its value back to 0.
 */
class BottomOverlayInset internal constructor() {
    /** Height the quick-launcher bar occupies along the bottom. */
    var bar: Dp by mutableStateOf(0.dp)
        /**
         * Only reportBar and clearBar write this; being snapshot state, readers recompose when a
         * floater reports.
         */
        private set

    /** Height the summon dock occupies along the bottom. */
    var dock: Dp by mutableStateOf(0.dp)
        private set

    /** The launcher bar reports its height along the bottom edge. */
    fun reportBar(value: Dp) {
        bar = value
    }

    /** The summon dock reports its height along the bottom edge. */
    fun reportDock(value: Dp) {
        // Skipping equal values keeps the state from being written on every layout pass, so
        // readers of dock are not invalidated needlessly.
        if (dock != value) dock = value
    }

    /** Resets the launcher bar's height to 0. */
    fun clearBar() {
        // Routed through reportBar so every change to bar goes through one write path.
        reportBar(0.dp)
    }

    /** Resets the summon dock's height to 0. */
    fun clearDock() {
        reportDock(0.dp)
    }
}

val LocalBottomOverlayInset = staticCompositionLocalOf { BottomOverlayInset() }

/** Reports this element's own height as the dock height. */
@Composable
fun Modifier.overlayDock(): Modifier = reportsDock { place -> place.size.height.toFloat() }

/** Reports the distance from this element's top edge to the bottom of the window as the dock height. */
@Composable
fun Modifier.overlayDockToWindowBottom(): Modifier = reportsDock { place -> place.heightToWindowBottom() }

@Composable
private fun Modifier.reportsDock(height: (LayoutCoordinates) -> Float): Modifier {
    val inset = LocalBottomOverlayInset.current
    val density = LocalDensity.current
    // Keyed on the inset, so a different provided inset clears the old one before tracking the new
    // one.
    DisposableEffect(inset) {
        onDispose { inset.clearDock() }
    }
    return onGloballyPositioned { place ->
        with(density) { inset.reportDock(height(place).toDp()) }
    }
}

/**
 * Root height minus this element's top: a 2000 px root with the top at y 1800 gives 200 px.
 */
private fun LayoutCoordinates.heightToWindowBottom(): Float =
    findRootCoordinates().size.height - positionInRoot().y

/** Pads the bottom by the overlay bar's height so content stays clear of it. */
@Composable
fun Modifier.clearOfOverlayBar(): Modifier =
    padding(bottom = LocalBottomOverlayInset.current.bar)
