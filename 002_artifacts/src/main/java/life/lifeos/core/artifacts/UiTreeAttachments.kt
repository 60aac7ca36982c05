package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/**
 * Renders the `ui` trees attached to a message, one [MessageArtifacts] per group, stacked in a column.
 * Renders nothing when [groups] is empty.
 *
 * The width follows the ambient [LocalArtifactSpan]: full width for [ArtifactSpan.Feed], otherwise
 * the artifact card width.
 */
@Composable
fun UiTreeAttachments(
    groups: List<UiAttachmentGroup>,
    roomId: String,
    modifier: Modifier = Modifier,
) {
    // Returning before the Column means an empty list emits no layout at all, so it takes no space
    // in its parent.
    if (groups.isEmpty()) return
    val feedSpan = LocalArtifactSpan.current == ArtifactSpan.Feed
    Column(
        if (feedSpan) modifier.fillMaxWidth() else modifier.width(Metrics.artifactCardWidth),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every group gets the same roomId, while each passes its own holder.
        groups.forEach { group -> MessageArtifacts(group.artifacts, roomId, group.holder, false) }
    }
}
