/*
 * Shows a modal bottom sheet whose dismissal can be blocked by the frame's dismissible flag,
 * covering drag, back press and outside clicks. A remembered SheetControl hides the sheet with an
 * animation and then calls the frame's onDismiss. Content runs inside composition locals that tell
 * children whether they sit on the surface color and that they are inside a sheet. The optional
 * head renders first, then the caller's content, then a bottom spacer.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch

/** Modal bottom sheet with a canvas or surface background, drag handle and optional head. */
@Composable
internal fun BottomSheet(
    frame: SheetFrame,
    modifier: Modifier,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    // The confirm lambda below is captured once by the remembered sheet state, so reading through
    // updated state lets it see the current dismissible flag.
    val allowsDismiss by rememberUpdatedState(frame.dismissible)
    val expanded = frame.style.expanded
    // Any move to Hidden is vetoed unless dismissal is allowed, so dragging a non-dismissible
    // sheet down snaps back. When expanded is true, the half-open stop is skipped.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = expanded) { value ->
        value != SheetValue.Hidden || allowsDismiss
    }
    val scope = rememberCoroutineScope()
    val onDismiss = frame.onDismiss
    // Rebuilt only when the state, scope or onDismiss changes. invokeOnCompletion fires even if
    // the hide coroutine is cancelled, so onDismiss still runs.
    val control = remember(state, scope, onDismiss) {
        SheetControl {
            scope.launch {
                state.hide()
            }.invokeOnCompletion { onDismiss() }
        }
    }
    val identifiedModifier = modifier.exposeTestTags()
    val shape = RoundedCornerShape(Radius.cornerSheet, Radius.cornerSheet)
    val background = if (frame.style.canvas) Palette.canvas else Palette.surface

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = identifiedModifier,
        sheetState = state,
        shape = shape,
        containerColor = background,
        contentColor = Palette.ink,
        scrimColor = Palette.scrim,
        dragHandle = { Grabber() },
        properties = ModalBottomSheetProperties(
            shouldDismissOnBackPress = frame.dismissible,
            shouldDismissOnClickOutside = frame.dismissible,
        ),
    ) {
        // LocalOnSurface is true exactly when the background is the surface color rather than the
        // canvas.
        CompositionLocalProvider(
            LocalOnSurface provides !frame.style.canvas,
            LocalSheetKind provides SheetKind.Sheet,
        ) {
            frame.head?.let { head ->
                SheetHeadView(
                    head = head,
                    kind = SheetKind.Sheet,
                    close = HeadClose(frame.dismissible, control::close, false),
                )
            }
            content(control)
            Spacer(Modifier.height(Spacing.step4))
        }
    }
}

@Composable
private fun Grabber() {
    // Tagged so tests can locate the drag handle.
    Box(
        modifier = Modifier
            .padding(top = Spacing.step3, bottom = Spacing.step4)
            .size(Metrics.grabberWidth, Metrics.grabberHeight)
            .background(Palette.line, RoundedCornerShape(Metrics.grabberRadius))
            .testTag("sheet-grabber"),
    )
}
