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
 * Tracks how much of the bottom of the screen the app's bottom chrome occupies.
 *
 *  - [bar]: the height content must stay clear of.
 *  - [dock]: the height last reported by a composable marked with [overlayDock]
 *    or [overlayDockToWindowBottom]; reset to zero when it leaves composition.
 */
class BottomOverlayInset {
    var bar: Dp by mutableStateOf(0.dp)
    var dock: Dp by mutableStateOf(0.dp)
        private set

    /** Height of the dock's top edge above the bottom of the window. */
    fun reportDock(height: Dp) {
        // Skipping equal values keeps the state from being written on every layout pass, so
        // readers of dock are not invalidated needlessly.
        if (dock != height) dock = height
    }

    fun clearDock() {
        dock = 0.dp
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
