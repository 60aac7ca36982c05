package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** The kind of the sheet currently being rendered; null outside any sheet. */
internal val LocalSheetKind: ProvidableCompositionLocal<SheetKind?> = staticCompositionLocalOf { null }

/**
 * The resolved sheet kind for this presentation at [widthClass]. A compact window always gets a
 * bottom sheet; a regular window gets a popover for [SheetPresentation.Popover] and a modal otherwise.
 */
internal fun SheetPresentation.kind(widthClass: WindowWidthClass): SheetKind =
    if (!widthClass.isRegular) {
        // A compact window ignores the presentation and always gets a bottom sheet, so a Popover
        // request on a phone still renders here.
        SheetKind.Sheet
    } else if (this == SheetPresentation.Popover) {
        SheetKind.Popover
    } else {
        SheetKind.Modal
    }

/**
 * THE sheet — bottom / modal / popover by presentation × window width. A sheet kind with the
 * [SheetPresentation.Screen] presentation renders as a full screen sheet instead of a bottom sheet.
 */
@Composable
public fun LifeOSSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    style: SheetStyle = SheetStyle(),
    head: SheetHead? = null,
    dismissible: Boolean = true,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    // The frame is built once and handed to whichever branch renders, so style, head,
    // dismissibility and dismiss callback stay the same across kinds.
    val frame = SheetFrame(style, head, dismissible, onDismiss)
    OverlayPresenceScope {
        // This when is exhaustive over SheetKind, so adding a kind means adding a branch here and
        // in the gutter below.
        when (
            style.presentation.kind(LocalWindowWidthClass.current)
        ) {
            SheetKind.Sheet -> {
                // Screen is only honored in a compact window; in a regular one it resolves to
                // Modal, since only Popover escapes that.
                if (
                    style.presentation == SheetPresentation.Screen
                ) {
                    ScreenSheet(frame, modifier, content)
                } else {
                    BottomSheet(frame, modifier, content)
                }
            }
            SheetKind.Modal -> ModalSheet(frame, modifier, content)
            SheetKind.Popover -> PopoverSheet(frame, modifier, content)
        }
    }
}

/** The highest fraction of the content height a modal may take. */
internal const val MODAL_HEIGHT_CEILING: Float = 0.80f

/** The kind's horizontal gutter: the bottom sheet uses step 4, modal and popover step 5. */
internal val SheetKind.gutter: Dp
    get() = when (this) {
        SheetKind.Sheet -> Spacing.step4
        SheetKind.Modal -> Spacing.step5
        // Popover shares the modal gutter, so the two only diverge here if one of these lines
        // changes.
        SheetKind.Popover -> Spacing.step5
    }

/** The resolved width ladder rung for the modal — one match, five width metrics. */
internal val ModalWidth.size: Dp
    get() = when (this) {
        ModalWidth.S -> Metrics.modalWidthS
        ModalWidth.M -> Metrics.modalWidthM
        ModalWidth.L -> Metrics.modalWidthL
        ModalWidth.Xl -> Metrics.modalWidthXl
        ModalWidth.Xxl -> Metrics.modalWidthXxl
    }
