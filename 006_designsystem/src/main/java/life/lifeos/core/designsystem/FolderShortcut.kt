/*
 * Renders a pressable folder row. PressableRow handles the tap, the long press and the test tag,
 * while the inner Row lays out the glyph tile, the titles and the badge and carries action.label
 * as its description. The icon defaults to content.icon, so callers pass one only to override it.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName

/**
 * A shortcut row to a folder (the archive, say): its [icon] on a tile, the title and coverage
 * line of [content] and its unread badge. A tap runs [action]; a long press runs [onHold].
 */
@Composable
fun FolderShortcut(
    content: FolderRowContent,
    action: ChatAction,
    modifier: Modifier = Modifier,
    icon: IconName = content.icon,
    onHold: (() -> Unit)? = null,
) {
    // A null onHold is passed through as onLongClick, leaving the row with no long-press action.
    PressableRow(onClick = action.perform, testId = action.testId, modifier = modifier, onLongClick = onHold) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.rowMaxHeight)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
                .semantics { contentDescription = action.label },
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GlyphTile(icon)
            // The titles take the remaining width through weight, which pushes the badge to the
            // trailing edge; content.chats is the second line.
            RowTitles(content.title, content.chats, Palette.ink, Modifier.weight(1f))
            if (content.unread > 0) {
                // Shown only for a positive unread count. It is described by unreadLabel when one
                // is given; otherwise no description is set here.
                Badge(
                    count = content.unread,
                    modifier = Modifier.semantics { content.unreadLabel?.let { contentDescription = it } },
                )
            }
        }
    }
}
