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
        ActionBar(primary = primary, busy = busy, primaryEnabled = open)
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = getGutter(SheetKind.Modal), top = Spacing.Step5, end = getGutter(SheetKind.Modal)),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Not full width, so the button keeps its own size and Arrangement.End pushes it to the
        // trailing gutter.
        LifeOSButton(
            text = primary.title,
            tag = primary.testId,
            onClick = primary.onClick,
            icon = primary.icon,
            loading = busy,
            fullWidth = false,
            enabled = open,
        )
    }
}
