package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.icons.IconName

/**
 * Action footer for a message row.
 *
 * The [meta] slot sits at the start of the row. The [buttons] slot is laid out in its own
 * inner row, followed by the [trailing] slot.
 */
@Composable
fun MessageActionBar(
    meta: @Composable () -> Unit,
    buttons: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier.testTag("message-actions"),
        horizontalArrangement = Arrangement.spacedBy(ChatMetrics.actionBarGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        meta()
        // No spacing here, so the buttons sit flush together while the outer gap only separates
        // meta, the button group and trailing.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            buttons()
        }
        trailing()
    }
}

/** One action button on the message action bar - delegates to the canonical [IconButton]. */
@Composable
fun MessageActionButton(
    icon: IconName,
    action: ChatAction,
    active: Boolean = false,
    popup: @Composable () -> Unit = {},
) {
    TooltipArea(action.label) {
        // The action label serves as both the tooltip text and the content description.
        IconButton(
            icon = icon,
            label = action.label,
            testId = action.testId,
            onClick = action.perform,
            active = active,
            kind = IconButtonKind.Action,
        )
        // The popup is composed inside the same tooltip area, right after the button.
        popup()
    }
}
