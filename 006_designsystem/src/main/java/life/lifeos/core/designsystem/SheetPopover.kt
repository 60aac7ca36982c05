/*
 * Shows sheet content in a focusable popup positioned by AnchoredPlacement, with its height capped
 * to the window height minus two step5 margins. PopoverSheet keeps one SheetControl per dismiss
 * callback and one placement per density, then hands the frame, control and content to SheetCard
 * tagged as a Popover. The windowHeight and windowWidth helpers convert the window container size
 * from pixels to Dp.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Floating popover sheet placed by [AnchoredPlacement].
 *
 * Its height is capped to the window height minus a margin on each side.
 */
@Composable
internal fun PopoverSheet(
    frame: SheetFrame,
    modifier: Modifier,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    // Rebuilt only when the dismiss callback changes, so the content keeps one control across
    // recompositions.
    val control = remember(frame.onDismiss) { SheetControl(frame.onDismiss) }
    val density = LocalDensity.current
    // Keyed on density because the spacing is converted to pixels here.
    val placement = remember(density) {
        with(density) {
            AnchoredPlacement(Spacing.step2.roundToPx(), Spacing.step5.roundToPx())
        }
    }
    // For example, an 800dp window with a 16dp step5 leaves 768dp.
    val room = windowHeight() - Spacing.step5 * 2
    Popup(
        popupPositionProvider = placement,
        onDismissRequest = frame::dismissIfAllowed,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = frame.dismissible,
            dismissOnClickOutside = frame.dismissible,
        ),
    ) {
        SheetCard(
            frame = frame,
            kind = SheetKind.Popover,
            modifier = modifier.heightIn(max = room),
            control = control,
            content = content,
        )
    }
}

@Composable
fun windowHeight(): Dp {
    val density = LocalDensity.current
    val info = LocalWindowInfo.current
    return with(density) { info.containerSize.height.toDp() }
}

@Composable
fun windowWidth(): Dp {
    val density = LocalDensity.current
    val info = LocalWindowInfo.current
    return with(density) { info.containerSize.width.toDp() }
}
