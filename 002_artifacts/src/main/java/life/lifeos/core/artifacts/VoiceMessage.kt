package life.lifeos.core.artifacts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.VoiceTranscript
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.BubbleKind
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.agentSpin
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

private const val FULL_TURN = 360f

/** Ring orientation: due north (12 o'clock), clockwise — Compose angles start at 3 o'clock. */
private const val START_ANGLE = -90f

/** The part of the turn the spinning "sending" arc covers. */
private const val SENDING_SWEEP = 245f

/**
 * A voice message: a player for the [audio] artifact when there is one, otherwise a
 * "recording missing" line; the transcript sits below either way.
 */
@Composable
fun VoiceMessage(
    audio: RoomArtifact?,
    transcript: VoiceTranscript?,
    roomId: String,
    messageId: String,
    isOwn: Boolean,
    meta: @Composable () -> Unit = {},
) {
    // Rebuilt only when the audio, room or message changes. A null audio gives a null origin,
    // which shows the "recording missing" line.
    val origin = remember(audio, roomId, messageId) {
        audio?.let { ArtifactViewing(it, roomId, messageId) }
    }
    VoiceMessageBody(VoiceBody(origin, transcript, messageId, isOwn), meta = meta)
}

@Composable
fun VoiceMessageBody(
    body: VoiceBody,
    startsOpen: Boolean = false,
    meta: @Composable () -> Unit = {},
) {
    // Whether the transcript is expanded survives recreation, per message.
    var open by rememberSaveable(body.messageId) { mutableStateOf(startsOpen) }
    val phase = TranscriptPhase.of(body.transcript)
    val toggle: @Composable () -> Unit = {
        TranscriptToggle(phase, open, { open = !open })
    }
    Bubble(
        own = body.isOwn,
        modifier = Modifier.widthIn(max = Metrics.bubbleMaxWidthPerson),
        kind = BubbleKind.Voice,
    ) {
        val origin = body.origin
        if (origin != null) {
            VoicePlayer(origin, toggle, meta)
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LifeOSText(
                    text(StringKeys.voiceRecordingMissing),
                    TextStyle.Body,
                    Modifier.weight(1f),
                    Palette.inkMuted,
                )
                // The toggle stays in this row so the transcript can still be opened when there is
                // no audio.
                toggle()
            }
            Row {
                // The weighted spacer pushes meta to the end of the row.
                Spacer(Modifier.weight(1f))
                meta()
            }
        }
        // Sits outside the if, so the transcript shows under the player and under the missing line
        // alike.
        VoiceTranscriptBlock(phase, open)
    }
}

/**
 * The own voice message while it is still sending: a flat wave instead of the waveform and a
 * [SendingRing] on the play button. The pending label travels as a screen-reader description,
 * never as text.
 */
@Composable
fun VoiceSendingBubble(modifier: Modifier = Modifier) {
    // Resolved here in composition and captured by the semantics block below.
    val pending = text(StringKeys.conversationMessagePending)
    Bubble(
        own = true,
        modifier = modifier
            .widthIn(max = Metrics.bubbleMaxWidthPerson)
            .semantics(mergeDescendants = true) { contentDescription = pending }
            .testTag("voice-message"),
        kind = BubbleKind.Voice,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SendingRing()
            FlatWave()
        }
    }
}

/** The play trigger mid-upload: a spinning accent arc on a round track. */
@Composable
private fun SendingRing() {
    val track = Palette.borderSubtle
    val accent = Palette.accent
    Box(Modifier.size(Metrics.iconButtonSizeSm), contentAlignment = Alignment.Center) {
        // The track is drawn as a full 360° circle so the gap outside the arc's 245° still shows a
        // ring.
        Canvas(Modifier.size(Metrics.iconButtonSizeSm)) { ringArc(track, 0f, FULL_TURN) }
        // Only this canvas carries agentSpin, so the accent arc moves while the full-turn track
        // under it stays put.
        Canvas(Modifier.size(Metrics.iconButtonSizeSm).agentSpin()) {
            ringArc(accent, START_ANGLE, SENDING_SWEEP)
        }
        // The faint glyph stays still — motion lives on the ring, not on the triangle.
        LifeOSIcon(IconName.PLAY, size = Metrics.iconSizeCompact, tint = Palette.inkFaint)
    }
}

private fun DrawScope.ringArc(color: Color, startAngle: Float, sweepAngle: Float) {
    // A stroke is centred on its path. Insetting by half the stroke keeps the whole ring inside
    // the canvas. For example, a 4px stroke on a 32px canvas draws on a 28px box at offset 2.
    val stroke = Spacing.section.toPx()
    val inset = stroke / 2
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = Offset(inset, inset),
        size = Size(size.width - stroke, size.height - stroke),
        style = Stroke(stroke),
    )
}

/** The pending wave: one flat rounded bar, centred at the waveform's height. */
@Composable
private fun RowScope.FlatWave() {
    val color = Palette.inkFaint
    Canvas(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .height(LayoutMetrics.voiceWaveHeight),
    ) {
        val barWidth = LayoutMetrics.voiceBarWidth.toPx()
        // Centres the bar vertically. For example, a 24px wave height and a 4px bar give top = 10.
        val top = (size.height - barWidth) / 2
        // A corner radius of half the bar height rounds both ends fully.
        drawRoundRect(color, topLeft = Offset(0f, top), size = Size(size.width, barWidth), cornerRadius = CornerRadius(barWidth / 2))
    }
}
