package life.lifeos.core.designsystem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

private const val PANEL_WIDTH_FRACTION = 0.86f
private val PanelShape = RoundedCornerShape(
    topEnd = Radius.cornerSheet,
    bottomEnd = Radius.cornerSheet,
)
private const val DISMISS_DRAG_FRACTION = 4

/**
 * Overlay side sheet. The [content] stays laid out underneath the panel and
 * is covered by the scrim tone; the panel itself slides in from the leading
 * edge with the shared ease motion. A tap on the scrim ([dismissLabel]), a
 * drag-close left back to the content or the back action dismisses it.
 */
@Composable
fun SidePanel(
    isPresented: Boolean,
    onDismiss: () -> Unit,
    dismissLabel: String,
    panel: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier = modifier) {
        // Capped at drawerWidth and 86% of the available width, so on a narrow screen a strip of
        // scrim stays visible to tap. For example, a 360dp width gives at most 309.6dp.
        val panelWidth = minOf(LayoutMetrics.drawerWidth, maxWidth * PANEL_WIDTH_FRACTION)

        Box(
            modifier = if (isPresented) {
                // While presented, the covered content is hidden from accessibility services,
                // leaving only the scrim and the panel to navigate.
                Modifier.clearAndSetSemantics { }
            } else {
                Modifier
            },
        ) { content() }

        AnimatedVisibility(
            visible = isPresented,
            enter = fadeIn(Motion.ease()),
            exit = fadeOut(Motion.ease()),
        ) {
            // Indication is null, so tapping the scrim draws no ripple over the content.
            val scrimSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Palette.scrim)
                    // The scrim takes no focus; activating it only dismisses.
                    .focusProperties { canFocus = false }
                    .clickable(
                        interactionSource = scrimSource,
                        indication = null,
                        role = Role.Button,
                        onClickLabel = dismissLabel,
                        onClick = onDismiss,
                    )
                    .semantics { contentDescription = dismissLabel }
                    .testTag("side-panel-dismiss"),
            )
        }

        // Declared after the scrim so the panel draws above it and gets touches first.
        AnimatedVisibility(
            visible = isPresented,
            enter = slideInHorizontally(animationSpec = Motion.ease()) { -it },
            exit = slideOutHorizontally(animationSpec = Motion.ease()) { -it },
        ) {
            OverlayPresenceScope {
                PanelSurface(width = panelWidth, onDismiss = onDismiss, panel = panel)
            }
        }
    }

    // Only enabled while presented, so back presses pass through when the panel is closed.
    BackHandler(isPresented, onDismiss)
}

@Composable
private fun PanelSurface(
    width: Dp,
    onDismiss: () -> Unit,
    panel: @Composable () -> Unit,
) {
    // Never positive. After a drag-close this keeps its last value, but the exit removes
    // PanelSurface from composition, so the next presentation starts again at 0.
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }
    // The gesture handler below is keyed on `threshold` alone, so it reads
    // the dismiss action through this holder: keying it on the latest lambda
    // instance would restart the pointer-input block on every recomposition
    // and cancel an in-flight drag-close mid-gesture.
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    // A quarter of sidebarMinWidth, in pixels. For example, 200dp gives a 50dp drag needed to
    // dismiss.
    val threshold = with(LocalDensity.current) {
        (LayoutMetrics.sidebarMinWidth / DISMISS_DRAG_FRACTION).toPx()
    }

    Box(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .offset { IntOffset(dragOffsetPx.roundToInt(), 0) }
            .elevation(Elevation.high, PanelShape, Palette.surface)
            .pointerInput(threshold) {
                detectHorizontalDragGestures(
                    onHorizontalDrag = { change, amount ->
                        change.consume()
                        // The panel only travels leftward (back to the content).
                        dragOffsetPx = (dragOffsetPx + amount).coerceAtMost(0f)
                    },
                    onDragCancel = { dragOffsetPx = 0f },
                    onDragEnd = {
                        if (dragOffsetPx < -threshold) {
                            currentOnDismiss()
                        } else {
                            dragOffsetPx = 0f
                        }
                    },
                )
            }
            // System bar insets inside the sheet so its content stays clear of them.
            .systemBarsPadding(),
    ) {
        panel()
    }
}
