package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Reports the root-coordinates bounds of a floating dock (such as the bottom
 * navigation bar) so docked toasts can rise just above it instead of
 * overlapping it.
 *
 * The bounds land in the current [ToastCenter]'s [ToastDocks] and are removed
 * again when the modifier leaves composition. Without a [LocalToastCenter] it
 * is an inert no-op.
 */
@Composable
public fun Modifier.toastDock(): Modifier {
  val docks = LocalToastCenter.current?.docks ?: return this
  // A remembered object gives this call site one stable key across recompositions, so every report
  // and the final removal use the same key.
  val owner = remember { Any() }
  // Keyed on docks as well, so if the center changes, the entry is removed from the old docks.
  DisposableEffect(docks, owner) { onDispose { docks.remove(owner) } }
  // This reruns whenever the node is repositioned, so a moving dock keeps its bounds current.
  return onGloballyPositioned { docks.report(owner, it.boundsInRoot()) }
}

/**
 * Reports the root-coordinates bounds of a surface that docked toasts must
 * clear, such as a wide keyboard panel.
 *
 * The bounds are removed again when the modifier leaves composition. Inert
 * without a [LocalToastCenter], same as [toastDock].
 *
 * @see ToastDocks.reportClearance
 */
@Composable
public fun Modifier.toastClearance(): Modifier {
  val docks = LocalToastCenter.current?.docks ?: return this
  val owner = remember { Any() }
  DisposableEffect(docks, owner) { onDispose { docks.remove(owner) } }
  return onGloballyPositioned { docks.reportClearance(owner, it.boundsInRoot()) }
}

/**
 * The docked toast layer. It fills the host and places the bubble above the
 * dock's top edge, inset horizontally to the dock's span.
 */
@Composable
internal fun BoxScope.DockedToastLayer(
  message: ToastCenter.Message?,
  center: ToastCenter,
  host: Rect,
) {
  val dock = center.docks.current
  val density = LocalDensity.current
  val liftPx = with(density) { Spacing.step2.roundToPx() }
  // Docked only when the message wants it AND a dock is currently reported.
  val docked = message.takeIf { it?.docked == true && dock != null }
  AnimatedContent(
    targetState = docked,
    modifier = Modifier.matchParentSize(),
    transitionSpec = { toastTransition(liftPx) },
    contentAlignment = Alignment.BottomCenter,
    label = "docked-toast",
  ) { shown ->
    if (shown != null && dock != null) {
      // Dock is checked again here, so an outgoing bubble whose dock has vanished draws nothing.
      Box(
        modifier = Modifier
          .fillMaxSize()
          .padding(dockInset(dock = dock, host = host, density = density)),
        contentAlignment = Alignment.BottomCenter,
      ) {
        ToastBubble(
          message = shown,
          center = center,
          maxWidth = Metrics.toastDockedMaxWidth,
        )
      }
    }
  }
}

/**
 * Padding that aligns the bubble's bottom to one [Spacing.step4] above the
 * dock's top edge within the host, and its sides to the dock's span. Clamped
 * at zero: where the host no longer reaches the dock, only the spacing remains.
 */
internal fun dockInset(
  dock: Rect,
  host: Rect,
  density: Density,
): PaddingValues {
  // Example at density 2: host spans 0..1080 px with bottom 2000, dock spans 40..1040 with top
  // 1800. Start is 20dp, end 20dp and bottom 100dp, each plus step4. A dock edge outside the host
  // gives 0 before the spacing.
  val start = with(density) { (dock.left - host.left).coerceAtLeast(0f).toDp() } + Spacing.step4
  val end = with(density) { (host.right - dock.right).coerceAtLeast(0f).toDp() } + Spacing.step4
  val bottom =
    with(density) { (host.bottom - dock.top).coerceAtLeast(0f).toDp() } + Spacing.step4
  return PaddingValues(start = start, end = end, bottom = bottom)
}
