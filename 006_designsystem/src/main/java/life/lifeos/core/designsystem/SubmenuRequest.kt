package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.IntRect

/**
 * A submenu opened from a parent item: its title, test id, trigger and the focus to return to
 * when it closes.
 */
@Stable
class SubmenuRequest(
    val title: String,
    val testId: String,
    val trigger: TooltipTrigger,
    val returnFocus: FocusRequester,
) {
    /** The parent row's rect in window coordinates, or null until it is known. */
    var item: IntRect? by mutableStateOf(null)

    /** The submenu's body. */
    var content: @Composable ColumnScope.() -> Unit by mutableStateOf<@Composable ColumnScope.() -> Unit>({})
}
