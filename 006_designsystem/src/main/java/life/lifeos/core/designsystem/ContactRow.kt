/*
 * Renders a contact entry as a row: an avatar stamp with online state, the contact's name with an
 * optional nick, and optional trailing controls. ContactRow picks one of two layouts by size. Both
 * layouts pass the same ContactRowEnd to ContactEnd, so the trailing controls are identical in
 * each.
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
import androidx.compose.ui.text.style.TextOverflow

/**
 * Contact row with avatar stamp and optional action/write end.
 */
@Composable
fun ContactRow(
    content: ContactRowContent,
    modifier: Modifier = Modifier,
    end: ContactRowEnd = ContactRowEnd(),
    size: ContactRowSize = ContactRowSize.Default,
) {
    // Compact is handled by its own layout and returns early. Every other size falls through to
    // AvatarRow, so a new ContactRowSize value gets this default layout unless it is added here.
    if (size == ContactRowSize.Compact) {
        CompactContactRow(content, modifier, end)
        return
    }
    AvatarRow(
        content.avatar,
        modifier,
        content.online,
        { ContactEnd(end) },
    ) {
        LifeOSText(
            content.name,
            TextStyle.BodyL,
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The nick line is emitted only when nick is non-null.
        content.nick?.let {
            LifeOSText(
                it,
                TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun CompactContactRow(
    content: ContactRowContent,
    modifier: Modifier,
    end: ContactRowEnd,
) {
    // Minimum height is the group avatar plus the vertical inset on both sides, so the row never
    // gets shorter than the padded avatar. For example, an avatar of 40 with an inset of 8 gives
    // at least 56.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.avatarGroup + DetailMetrics.contactCompactInset * 2)
            .padding(horizontal = Spacing.step3, vertical = DetailMetrics.contactCompactInset),
        horizontalArrangement = Arrangement.spacedBy(DetailMetrics.contactCompactGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(content = content.avatar, online = content.online, size = AvatarSize.Group)
        // The weighted inner row takes the space left between the avatar and the end controls.
        // Inside it, the name is weighted, so a long name is ellipsized while the nick keeps its
        // width.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSText(
                content.name,
                TextStyle.BodyL,
                color = Palette.ink,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            content.nick?.let { LifeOSText(it, TextStyle.LabelXl, color = Palette.inkMuted, maxLines = 1) }
        }
        ContactEnd(end)
    }
}

@Composable
private fun ContactEnd(end: ContactRowEnd) {
    // Action and write are independent: either, both (action first) or neither may render.
    end.action?.let { action ->
        LifeOSButton(
            title = action.title,
            onClick = action.onClick,
            testId = action.testId,
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
            enabled = action.enabled,
            busy = action.busy,
        )
    }
    end.write?.let { write ->
        IconButton(
            icon = write.icon,
            label = write.label,
            testId = write.testId,
            onClick = write.onClick,
        )
    }
}
