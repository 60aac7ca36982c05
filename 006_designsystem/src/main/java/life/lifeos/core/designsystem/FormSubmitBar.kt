package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Form submit row. Outside a modal sheet it is the regular [ActionBar]; inside a
 * modal sheet it is a trailing-aligned button inset by the modal gutter.
 */
@Composable
fun FormSubmitBar(
    primary: ActionBarItem,
    busy: Boolean = false,
    enabled: Boolean = true,
    writes: Boolean = false,
) {
    // An explicitly disabled bar stays disabled; otherwise the write gate decides.
    val open = enabled && rememberCanWrite(writes)
    // Any non-modal context, including no sheet at all, gets the standard ActionBar; the return
    // keeps the modal row from also being drawn.
    if (LocalSheetKind.current != SheetKind.Modal) {
        ActionBar(primary = primary, busy = busy, enabled = open)
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = SheetKind.Modal.gutter, top = Spacing.step5, end = SheetKind.Modal.gutter),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Not full width, so the button keeps its own size and Arrangement.End pushes it to the
        // trailing gutter.
        LifeOSButton(
            title = primary.title,
            testId = primary.testId,
            onClick = primary.onClick,
            icon = primary.icon,
            busy = busy,
            fullWidth = false,
            enabled = open,
        )
    }
}
