package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

/** Lines of excerpt shown before it is ellipsised. */
private const val EXCERPT_LINES = 3

/**
 * One search result: a full-width row that is a single button; [onClick] opens the result. At rest the ground is
 * transparent, on hover or press it sinks. The row shows the title line, the meta line (not for chats), then an
 * excerpt clamped to [EXCERPT_LINES] lines.
 */
@Composable
fun SearchHit(
    content: SearchHitContent,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One source feeds the background, the focus ring and the click, so hover, press and focus all
    // come from the same state. remember keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val pressed by interaction.collectIsPressedAsState()
    // The background comes before padding, so the sunken ground fills the whole row, padding
    // included. The indication is null, so that ground is the only press feedback.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(if (hovered || pressed) Palette.surfaceSunken else Color.Transparent)
            .focusRingInside(interaction, Palette.accent)
            .handCursor()
            .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onClick)
            .testTag(testId)
            .heightIn(min = Metrics.rowMaxHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        HitTop(content)
        // Chats skip the meta line, so their excerpt sits right under the title.
        if (content.kind != SearchHitKind.Chat) HitMeta(content)
        content.excerpt?.let {
            BasicText(
                it,
                style = textStyle(TextStyle.Body).copy(color = Palette.ink),
                maxLines = EXCERPT_LINES,
                overflow = TextOverflow.Ellipsis,
                softWrap = true,
            )
        }
    }
}

/** A hit's title line: the title, clamped to one line, and an optional unpin button. */
@Composable
private fun HitTop(content: SearchHitContent) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the spare width and ellipsises, so the action keeps its size.
        LifeOSText(content.title, TextStyle.TitleS, Modifier.weight(1f), Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Without unpin, the title gets the full width.
        content.unpin?.let { LifeOSButton(it.title, it.testId, it.onClick, kind = ButtonKind.Text, size = ButtonSize.Compact, busy = it.busy) }
    }
}

/** The meta line: a one-line byline, then the owner's status slot, then the voice mark. */
@Composable
private fun HitMeta(content: SearchHitContent) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The byline takes the spare width, which pushes the status and voice mark to the trailing
        // edge. Without a byline they sit at the start.
        content.byline?.let { LifeOSText(it, TextStyle.CaptionRegular, Modifier.weight(1f), Palette.inkSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        // The owner draws this slot; null draws nothing.
        content.status?.invoke()
        content.voiceLabel?.let { SearchVoiceMark(it) }
    }
}

/** A hairline, circular chip bearing the voice label, in muted ink. */
@Composable
fun SearchVoiceMark(label: String) {
    // The border comes before the padding, so the hairline wraps the padded text rather than
    // hugging the glyphs.
    LifeOSText(
        label,
        TextStyle.Caption,
        Modifier
            .border(Spacing.hair, Palette.line, CircleShape)
            .padding(horizontal = Spacing.step2, vertical = Spacing.section)
            .testTag("search-voice-mark"),
        Palette.inkMuted,
        maxLines = 1,
    )
}
