package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboard
import kotlinx.coroutines.launch

/**
 * Returns a non-suspending function that copies its text to the platform clipboard, so a
 * button can fire it directly. Wraps the `LocalClipboard` API (suspending under the hood)
 * so callers don't carry a coroutine scope.
 */
@Composable
fun rememberClipboardCopy(): (String) -> Unit {
    // The scope is tied to this composition, so a copy still pending when it leaves is cancelled.
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Keyed on clipboard and scope, so callers get the same lambda across recompositions.
    return remember(clipboard, scope) {
        { text ->
            scope.launch { clipboard.setClipEntry(plainTextClipEntry(text)) }
        }
    }
}
