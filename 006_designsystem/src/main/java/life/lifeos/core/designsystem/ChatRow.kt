/*
 * Builds chat-list rows from one shared three-slot layout: LeadRow places a leading mark, a
 * weighted column of text lines and trailing content in a single padded row. ChatRow and AvatarRow
 * fill the leading slot with an extra-large avatar stamp. ChatRow reads everything else from a
 * ChatRowContent, which feeds a title line and a trailing column of time and status marks, while
 * the caller supplies the preview line. Each status mark appears only when the content sets its
 * flag or label, and carries a test tag and an accessibility description. Smaller helpers draw
 * circular icon marks, the agent badge and pill-shaped tags.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

/**
 * The caller's preview is composed after the title inside the lines column, so it gets the
 * column's step1 spacing and shares the width left over by the avatar and trailing column.
 */
@Composable
fun ChatRow(
    content: ChatRowContent,
    modifier: Modifier = Modifier,
    preview: @Composable () -> Unit,
) {
    LeadRow(
        modifier = modifier,
        leading = { AvatarStamp(content.avatar, size = AvatarSize.Xl, indicators = AvatarIndicators(content.online, content.agentBadge)) },
        trailing = { ChatRowTrail(content) },
        lines = { ChatRowTitle(content); preview() },
    )
}

/** A list row led by an avatar. */
@Composable
fun AvatarRow(
    avatar: AvatarContent,
    modifier: Modifier = Modifier,
    online: Boolean = false,
    trailing: @Composable RowScope.() -> Unit = {},
    lines: @Composable ColumnScope.() -> Unit,
) {
    // Passes only the online flag to the stamp, with no agent-badge input, unlike ChatRow.
    LeadRow(
        modifier = modifier,
        leading = { AvatarStamp(avatar, size = AvatarSize.Xl, online = online) },
        trailing = trailing,
        lines = lines,
    )
}

/**
 * Children are laid out in order leading, lines, trailing, all centred vertically; the height
 * floor uses Metrics.rowMaxHeight as a minimum, so taller content can still grow the row.
 */
@Composable
fun LeadRow(
    modifier: Modifier,
    leading: @Composable () -> Unit,
    trailing: @Composable RowScope.() -> Unit,
    lines: @Composable ColumnScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.rowMaxHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()
        // Weight 1f makes the lines column take only the width left after leading and trailing are
        // measured, so long text is squeezed instead of pushing the trailing content out of the
        // row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            content = lines,
        )
        trailing()
    }
}

/** An icon centred on a filled circle of avatar size. */
@Composable
fun RowMark(icon: IconName, fill: Color, tint: Color) {
    Box(
        modifier = Modifier.size(Metrics.avatarXl).background(fill, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(icon, size = Metrics.iconSize, tint = tint)
    }
}

@Composable
private fun ChatRowTitle(content: ChatRowContent) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step2), verticalAlignment = Alignment.CenterVertically) {
        // Only the title is weighted, so the tag, verified and locked marks keep their natural
        // width and the title ellipsizes on one line when space runs out.
        LifeOSText(content.title, style = TextStyle.Title, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        content.tag?.let { RowTag(it, modifier = Modifier.testTag("room-row-tag")) }
        content.verifiedLabel?.let { VerifiedMark(it) }
        content.lockedLabel?.let {
            ChatRowMark(IconName.LOCK, it, "room-row-locked")
        }
    }
}

@Composable
private fun ChatRowTrail(content: ChatRowContent) {
    // End alignment right-aligns the time and the marks row beneath it.
    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        LifeOSText(content.time, style = TextStyle.MonoRegular, color = Palette.inkMuted, maxLines = 1)
        ChatRowMarks(content)
    }
}

@Composable
private fun ChatRowMarks(content: ChatRowContent) {
    // The minimum badge height keeps this row at the same height even when no marks are shown, so
    // the trailing column does not shrink between rows.
    Row(
        modifier = Modifier.heightIn(min = Metrics.badgeHeight),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marks appear left to right as muted, pinned, reaction, mention, unread count, then
        // marked-unread, each only when its condition holds.
        if (content.muted) ChatRowMark(IconName.SPEAKER_OFF, content.mutedLabel, "room-row-muted")
        if (content.pinned) ChatRowMark(IconName.PIN, content.pinnedLabel, "room-row-pin")
        // Muting only softens the badges' tone.
        val tone = if (content.muted) BadgeTone.Muted else BadgeTone.Accent
        content.reactionLabel?.let { label ->
            Badge(
                IconName.HEART,
                tone = tone,
                modifier = Modifier.semantics { contentDescription = label }.testTag("room-row-reaction"),
            )
        }
        content.mentionLabel?.let { label ->
            // The mention mark is clickable only when the content supplies an action.
            val onMention = content.onMention
            // The same remembered source feeds both focusRing and clickable, so the ring reacts to
            // the clickable's focus; with indication null, the ring is the only visual feedback.
            val markInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .focusRing(markInteraction, CircleShape, Palette.accent)
                    .handCursor(onMention != null)
                    .clickable(
                        interactionSource = markInteraction,
                        indication = null,
                        enabled = onMention != null,
                        role = Role.Button,
                    ) { onMention?.invoke() }
                    .semantics { contentDescription = label }
                    .testTag("room-row-mention"),
            ) {
                Badge("@")
            }
        }
        // A zero or negative count shows no badge; a null unreadLabel leaves an empty description
        // on the badge.
        if (content.unread > 0) {
            Badge(
                content.unread,
                tone = tone,
                modifier = Modifier.semantics { contentDescription = content.unreadLabel.orEmpty() },
            )
        }
        // A manually marked-unread room shows an empty badge.
        content.markedUnreadLabel?.let { label ->
            Badge("", tone = tone, modifier = Modifier.semantics { contentDescription = label }.testTag("room-row-marked-unread"))
        }
    }
}

/** A small status icon described to accessibility services by its label. */
@Composable
private fun ChatRowMark(icon: IconName, label: String?, testId: String) {
    // A null label becomes an empty content description rather than omitting the semantics.
    LifeOSIcon(
        icon,
        size = Metrics.iconSizeSm,
        tint = Palette.inkFaint,
        modifier = Modifier.semantics { contentDescription = label.orEmpty() }.testTag(testId),
    )
}

@Composable
fun AgentMark(label: String, modifier: Modifier = Modifier) {
    // A rounded square in the agent colour, whose label is the accessibility description; the icon
    // inside is sized with a spacing token, step3.
    Box(
        modifier = modifier
            .size(DetailMetrics.agentMark)
            .background(Palette.agent, RoundedCornerShape(Metrics.agentBadgeRadius))
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(
            IconName.AGENT,
            size = Spacing.step3,
            tint = Palette.logoOnAccent
        )
    }
}

/**
 * The muted variant inverts the colours: a faint fill and border with surface-coloured text,
 * instead of a sunken fill, line border and secondary ink. The fill and border share the circle
 * shape, so the tag reads as a pill.
 */
@Composable
fun RowTag(text: String, modifier: Modifier = Modifier, muted: Boolean = false) {
    val tagShape = CircleShape
    LifeOSText(
        text = text,
        style = TextStyle.Caption,
        color = if (muted) Palette.surface else Palette.inkSecondary,
        maxLines = 1,
        modifier = modifier
            .background(if (muted) Palette.inkFaint else Palette.surfaceSunken, tagShape)
            .border(Spacing.hair, if (muted) Palette.inkFaint else Palette.line, tagShape)
            .padding(horizontal = Spacing.step2, vertical = Spacing.section),
    )
}
