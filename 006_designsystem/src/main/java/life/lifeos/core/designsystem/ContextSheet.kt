package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics

/**
 * Context sheet: a bottom sheet over a scrim. Presentation only — all state lives in
 * [SheetHead]/[ContextSheetState].
 *
 * Expanded, the sheet fills the available height; otherwise it wraps its content up to that
 * height. Drag/expand/dismiss are gestures plus accessible semantics actions wired straight to
 * the [ContextSheetState].
 */
@Composable
public fun ContextSheet(
    state: ContextSheetState,
    head: SheetHead,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(topStart = Radius.cornerSheet, topEnd = Radius.cornerSheet)
    // imePadding shrinks the box by the keyboard height, so maxHeight and the expanded sheet stay
    // above the keyboard.
    BoxWithConstraints(modifier.fillMaxSize().imePadding()) {
        // The scrim comes before the sheet, so the sheet draws on top and only taps outside it
        // reach the scrim.
        Scrim(state.onDismiss, "context-sheet-scrim")

        // Expanded fills the height; otherwise wrap content up to the available height.
        val placed = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .then(if (state.expanded) Modifier.fillMaxHeight() else Modifier.heightIn(max = maxHeight))

        Column(
            placed
                .elevation(Elevation.modal, shape, Palette.surface)
                .clip(shape)
                // Keep touches on the sheet from passing through to the scrim.
                .pointerSink()
                .semantics {
                    // The head title is the sheet's pane title.
                    paneTitle = head.title
                }
                .testTag("context-sheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Content composed below reads these locals, so it renders as on-surface inside a
            // Sheet.
            CompositionLocalProvider(
                LocalOnSurface provides true,
                LocalSheetKind provides SheetKind.Sheet,
            ) {
                ContextGrabber(state = state)
                SheetHeadView(
                    head = head,
                    kind = SheetKind.Sheet,
                    close = HeadClose(dismissible = true, perform = state.onDismiss, shown = LocalWindowWidthClass.current.isRegular),
                )
                content()
            }
        }
    }

    // Back dismisses the sheet.
    BackHandler(onBack = state.onDismiss)
}

/**
 * The grabber + drag/expand target. The expand/collapse/dismiss drag is mirrored by semantics
 * actions (Expand/Collapse/Dismiss) so a11y users reach every state.
 */
@Composable
private fun ContextGrabber(state: ContextSheetState) {
    val grabber = Modifier
        .fillMaxWidth()
        .testTag("context-sheet-grabber")
        .semantics {
            // Only the action for the other state is exposed, so a11y users always see exactly one
            // of Expand or Collapse.
            if (state.expanded) {
                collapse { state.onExpand(false); true }
            } else {
                expand { state.onExpand(true); true }
            }
            dismiss { state.onDismiss(); true }
        }
        .pointerInput(state.expanded) {
            // The block restarts whenever expanded changes, so onDragEnd sees the current value;
            // drag resets per gesture.
            var drag = 0f
            detectVerticalDragGestures(
                onDragStart = { drag = 0f },
                onVerticalDrag = { change, amount ->
                    change.consume()
                    drag += amount
                },
                onDragEnd = {
                    when {
                        // Negative means upward. Drags within ±step4 px do nothing, e.g. 10px with
                        // step4 at 16px.
                        drag < -Spacing.step4.toPx() -> state.onExpand(true)
                        // The expanded check comes before dismiss, so a downward drag from
                        // expanded collapses. Only a downward drag from collapsed dismisses.
                        drag > Spacing.step4.toPx() && state.expanded -> state.onExpand(false)
                        drag > Spacing.step4.toPx() -> state.onDismiss()
                    }
                },
            )
        }
        .padding(top = Spacing.step3, bottom = Spacing.step4)
    // The outer box's full width and padding give a touch target larger than the drawn bar.
    Box(modifier = grabber, contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .size(Metrics.grabberWidth, Metrics.grabberHeight)
                .background(Palette.line, RoundedCornerShape(Metrics.grabberRadius)),
        )
    }
}
