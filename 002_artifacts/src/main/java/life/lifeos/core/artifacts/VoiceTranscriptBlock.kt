/*
 * Renders a voice message's transcript area as two pieces, a chevron toggle and an animated
 * reveal, both driven by a TranscriptPhase and an open flag that the caller owns. The caller keeps
 * the open state and flips it through onToggle, so the toggle and the reveal stay in step only if
 * both get the same values. While transcription runs or has failed, the reveal shows a status row
 * with a marker and a muted message. Once the transcript arrives, it shows the selectable text.
 */
package life.lifeos.core.artifacts

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TypingDots
import life.lifeos.core.designsystem.DetailMetrics
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * VoiceTranscriptBlock — the transcript reveal of a voice message.
 *
 * It renders only while [phase] is not [TranscriptPhase.Hidden] and the
 * [open] flag is set; a collapsed reveal takes no vertical space.
 */
@Composable
fun VoiceTranscriptBlock(phase: TranscriptPhase, open: Boolean) {
    // Enter and exit each pair a vertical resize with a fade, both on Motion.ease(), so content
    // below slides instead of jumping.
    AnimatedVisibility(
        visible = open && phase != TranscriptPhase.Hidden,
        enter = expandVertically(animationSpec = Motion.ease()) + fadeIn(animationSpec = Motion.ease()),
        exit = shrinkVertically(animationSpec = Motion.ease()) + fadeOut(animationSpec = Motion.ease()),
    ) {
        when (phase) {
            // Needed for an exhaustive when; if phase turns Hidden while open, the shrinking
            // content draws nothing rather than the last status.
            TranscriptPhase.Hidden -> Unit
            TranscriptPhase.Working -> TranscriptStatus(
                StringKeys.nativeVoiceTranscriptPending,
                "voice-message-transcribing",
                { TypingDots() },
            )
            TranscriptPhase.Failed -> TranscriptStatus(
                StringKeys.nativeVoiceTranscriptFailed,
                "voice-message-transcript-failed",
                { VoiceStaticDot() },
            )
            is TranscriptPhase.Text -> TranscriptText(phase.text)
        }
    }
}

/**
 * TranscriptToggle — the chevron that opens/closes the reveal; absent under
 * [TranscriptPhase.Hidden].
 */
@Composable
fun TranscriptToggle(phase: TranscriptPhase, open: Boolean, onToggle: () -> Unit) {
    // An early return emits nothing, so no empty slot is left and the open flag is not read.
    if (phase == TranscriptPhase.Hidden) return
    // Icon and label both follow open: open gives chevron up with the hide label, closed gives
    // chevron down with the show label.
    IconButton(
        icon = if (open) IconName.CHEVRON_UP else IconName.CHEVRON_DOWN,
        label = text(if (open) StringKeys.voiceToggleHide else StringKeys.voiceToggleShow),
        testId = "voice-message-toggle",
        onClick = onToggle,
        tint = Palette.inkMuted,
        kind = IconButtonKind.Dismiss,
    )
}

/**
 * Shared by the Working and Failed phases, which differ only in message key, test tag and marker;
 * spacing is Spacing.step2.
 */
@Composable
private fun TranscriptStatus(key: StringKey, testId: String, marker: @Composable () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        modifier = Modifier.testTag(testId),
    ) {
        // The marker is emitted first, so it sits at the start of the row, before the message.
        marker()
        LifeOSText(text(key), style = TextStyle.BodyS, color = Palette.inkMuted)
    }
}

@Composable
private fun TranscriptText(transcript: String) {
    val label = text(StringKeys.voiceTranscriptLabel)
    // Selectable transcript; the label is set as its content description.
    SelectionContainer(
        modifier = Modifier
            .testTag("voice-message-transcript")
            .semantics { contentDescription = label },
    ) {
        // Body style in full ink sets the transcript apart from the muted BodyS status rows.
        LifeOSText(transcript, style = TextStyle.Body, color = Palette.ink)
    }
}

/** The failed transcript's marker: one still dot, the size and ink of a typing dot. */
@Composable
private fun VoiceStaticDot() {
    // A fixed size with a CircleShape background draws a filled circle with no animation, unlike
    // TypingDots.
    Box(Modifier.size(DetailMetrics.typingDot).background(Palette.inkMuted, CircleShape))
}
