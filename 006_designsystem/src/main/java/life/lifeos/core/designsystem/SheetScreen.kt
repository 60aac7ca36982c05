package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.window.Dialog

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * A full-screen sheet page shown in a dialog, with `safeDrawingPadding` applied by the
 * frame.
 *
 * The content slot runs inside a column with [LocalOnSurface] and [LocalSheetKind]
 * ([SheetKind.Sheet]) provided, and receives the [SheetControl] to close the sheet.
 * The [modifier] goes on the whole page.
 */
@Composable
internal fun ScreenSheet(
    frame: SheetFrame,
    modifier: Modifier,
    content: @Composable ColumnScope.(SheetControl) -> Unit,
) {
    // Keyed on the dismiss callback only, so content gets the same control across recompositions
    // until that callback changes.
    val control = remember(frame.onDismiss) { SheetControl(frame.onDismiss) }
    // Null when there is no head or the head offers no back step; then dismissing closes the
    // sheet.
    val back = frame.head?.onBack
    // Dismissing goes back within the sheet when the head offers it, otherwise closes it.
    val onDismiss = remember(frame, back) {
        { if (frame.dismissible) (back ?: frame.onDismiss)() }
    }
    // When the sheet is not dismissible, the dialog's back and outside-tap requests reach this
    // lambda and do nothing.
    Dialog(onDismiss, fullScreenDialogProperties()) {
        Column(
            modifier
                .fillMaxSize()
                // Insets are padded inside the background so the fill covers the whole screen.
                .background(if (frame.style.canvas) Palette.canvas else Palette.surface)
                .safeDrawingPadding()
                .semantics { frame.head?.let { paneTitle = it.title } }
                .exposeTestTags(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The on-surface flag mirrors the background choice above: true exactly when the plain
            // surface is drawn.
            CompositionLocalProvider(
                LocalOnSurface provides !frame.style.canvas,
                LocalSheetKind provides SheetKind.Sheet,
            ) {
                // Without a head there is no bar, so the content must close the sheet itself
                // through the control.
                frame.head?.let { ScreenBar(it, frame.dismissible, back ?: control::close) }
                content(control)
            }
        }
    }
}

/**
 * The sheet's top bar: a leading back button, the head's title and subtitle, and the
 * optional [SheetAction] followed by the [SheetTool]s as trailing actions.
 */
@Composable
private fun ScreenBar(head: SheetHead, dismissible: Boolean, onDismiss: () -> Unit) {
    // One back icon serves both back and close; only the test tag tells them apart, following
    // whether the head has its own back step.
    TopBar(
        title = head.title,
        subtitle = head.subtitle,
        navigation = {
            IconButton(
                icon = IconName.BACK,
                label = text(StringKeys.commonBack),
                testId = if (head.onBack != null) head.backTestId else head.closeTestId,
                onClick = onDismiss,
                enabled = dismissible,
            )
        },
        actions = {
            // The optional action is a compact button, followed by the icon tools.
            head.action?.let {
                LifeOSButton(
                    title = it.title,
                    testId = it.testId,
                    onClick = it.onClick,
                    size = ButtonSize.Compact,
                    busy = it.busy,
                    enabled = it.enabled,
                )
            }
            head.tools.forEach { tool ->
                IconButton(
                    icon = tool.icon,
                    label = tool.label,
                    testId = tool.testId,
                    onClick = tool.onClick,
                )
            }
        },
    )
}
