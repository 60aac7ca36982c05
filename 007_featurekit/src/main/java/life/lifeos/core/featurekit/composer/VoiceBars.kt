/*
 * Renders the voice parts of the chat composer: a live recording status row and a review bar for a
 * recorded draft before it is sent. VoiceRecordingStatus reads elapsed time from a VoiceMeter flow
 * and switches its trailing controls on the VoiceLock. When locked, both its cancel and finish
 * buttons clear the lock before calling their callback. VoiceDraftBar collects DraftPlayer state
 * to drive play/pause, the wave or progress bar and the clock, and stops the player on discard or
 * disposal. DraftWave paints bars up to the playback head and DraftUploadState mirrors the draft's
 * UploadPhase.
 */
package life.lifeos.core.featurekit.composer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.artifacts.Waveform
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerAccentButton
import life.lifeos.core.designsystem.ComposerCapsule
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Recording status: a red dot and the elapsed clock, then either a cancel button
 * (when locked) or the slide-to-cancel hint. The clock carries the "recording"
 * content description.
 */
@Composable
fun RowScope.VoiceRecordingStatus(
    meter: StateFlow<VoiceMeter>,
    lock: VoiceLock,
    onCancel: () -> Unit,
    onAttach: () -> Unit,
) {
    // Collects only while the lifecycle is at least STARTED; each new meter value recomposes the
    // clock.
    val current by meter.collectAsStateWithLifecycle()
    val recordingLabel = text(StringKeys.conversationVoiceStatusRecording)

    // The capsule takes all spare row width, leaving room for the accent button that follows it
    // when locked.
    ComposerCapsule(Modifier.weight(1f)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            Box(
                // decorative - the clock below carries the announcement
                Modifier
                    .size(Spacing.step2)
                    .background(Palette.danger, CircleShape),
            )
            // "tnum" makes the digits tabular, so the clock keeps its width as the seconds tick.
            BasicText(
                VoiceClock.text(current.elapsed),
                style = textStyle(TextStyle.Body).copy(
                    color = Palette.ink,
                    fontFeatureSettings = "tnum",
                ),
                modifier = Modifier.semantics { contentDescription = recordingLabel },
            )
        }
        // Pushes the cancel button or the slide hint to the capsule's far end.
        Spacer(Modifier.weight(1f))
        if (lock.locked) {
            // The lock is cleared before onCancel runs, so the caller sees the unlocked state when
            // handling the cancel.
            life.lifeos.core.designsystem.IconButton(
                icon = IconName.CLOSE,
                label = text(StringKeys.conversationVoiceStatusCancel),
                testId = "voice-cancel",
                onClick = { lock.change(false); onCancel() },
                kind = IconButtonKind.Dismiss,
            )
        } else {
            // While unlocked there is nothing tappable here, only a faint chevron and a
            // single-line hint.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
            ) {
                LifeOSIcon(
                    IconName.CHEVRON_LEFT,
                    size = Metrics.iconSizeSm,
                    tint = Palette.inkFaint,
                )
                LifeOSText(
                    text(StringKeys.conversationVoiceStatusSlide),
                    style = TextStyle.LabelL,
                    color = Palette.inkFaint,
                    maxLines = 1,
                )
            }
        }
    }
    // Sits outside the capsule as a sibling in the caller's row. Like cancel, it unlocks before
    // calling onAttach.
    if (lock.locked) {
        val attach = text(StringKeys.conversationVoiceStatusAttach)
        ComposerAccentButton(
            IconName.CHECK,
            ChatAction(attach, "voice-finish") { lock.change(false); onAttach() },
        )
    }
}

/**
 * The pending voice draft with its own review player: discard, play/pause,
 * the wave or a progress bar, the clock and the upload state.
 * Playback is stopped when the bar leaves the composition.
 */
@Composable
fun VoiceDraftBar(
    draft: AttachmentTile,
    player: DraftPlayer,
    onDiscard: () -> Unit,
    onRetry: () -> Unit,
) {
    // Supplies isPlaying, progress, seconds and failed, which drive the controls below.
    val playback by player.state.collectAsStateWithLifecycle()

    // Keyed on player: passing a different player disposes this effect and stops the old one.
    // Leaving the composition also stops playback.
    androidx.compose.runtime.DisposableEffect(player) {
        onDispose { player.stop() }
    }
    Column(
        modifier = Modifier.testTag("voice-draft"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // Stops playback before discarding, so audio does not continue once the draft is gone.
            life.lifeos.core.designsystem.IconButton(
                icon = IconName.TRASH,
                label = text(StringKeys.conversationVoiceDraftDiscard),
                testId = "voice-draft-discard",
                onClick = {
                    player.stop()
                    onDiscard()
                },
            )
            // The sunken pill fills the space between the discard button and the upload state.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .background(Palette.surfaceSunken, CircleShape)
                    .padding(end = Spacing.step3),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            ) {
                // Toggles playback of draft.file; the icon and its label flip together on
                // isPlaying.
                life.lifeos.core.designsystem.IconButton(
                    icon = if (playback.isPlaying) IconName.PAUSE else IconName.PLAY,
                    label = text(
                        if (playback.isPlaying) {
                            StringKeys.conversationVoiceDraftPause
                        } else {
                            StringKeys.conversationVoiceDraftListen
                        },
                    ),
                    testId = "voice-draft-play",
                    onClick = { player.toggle(draft.file) },
                )
                // A non-neutral wave is drawn read-only up to the playback head;
                // otherwise a plain progress bar is shown.
                draft.wave
                    ?.takeUnless(Waveform::isNeutral)
                    ?.let { DraftWave(it, playback.progress, Modifier.weight(1f)) }
                    ?: ProgressBar(playback.progress, modifier = Modifier.weight(1f))
                // A null seconds value shows a zero clock.
                BasicText(
                    VoiceClock.text(playback.seconds ?: 0.0),
                    style = textStyle(TextStyle.Label).copy(
                        color = Palette.inkMuted,
                        fontFeatureSettings = "tnum",
                    ),
                )
            }
            // Placed outside the pill at the row's end: a spinner, a retry button or nothing.
            DraftUploadState(draft, onRetry)
        }
        (draft.phase as? UploadPhase.Failed)?.let { failed ->
            StatusLine(failed.reason, tone = StatusLineTone.Error)
        }
        // Playback failure is reported separately from upload failure, so both error lines can
        // show at once.
        if (playback.failed) {
            StatusLine(
                text(StringKeys.conversationAudioPlaybackRefusal),
                tone = StatusLineTone.Error,
            )
        }
    }
}

/** Bars before the playback head are drawn in the played colour, the rest faint. */
@Composable
private fun DraftWave(wave: Waveform, progress: Float, modifier: Modifier) {
    // Reuses the listen label as the wave's announcement.
    val label = text(StringKeys.conversationVoiceDraftListen)
    val played = Palette.accent
    val rest = Palette.inkFaint
    Canvas(
        modifier
            .height(LayoutMetrics.voiceWaveHeight)
            .semantics { contentDescription = label }
            .testTag("voice-draft-wave"),
    ) {
        val barWidth = LayoutMetrics.voiceBarWidth.toPx()
        val bars = wave.bars
        // Spreads the leftover width evenly between bars so the last bar ends at the right edge.
        // The divisor is at least 1, so zero or one bar never divides by zero. For example, a
        // width of 300px with 50 bars of 4px gives a gap of (300 − 200) / 49 ≈ 2.04px. With 100
        // bars the gap would be negative, so it is clamped to the hair spacing and the bars run
        // past the canvas width.
        val spacing = kotlin.math.max(
            Spacing.hair.toPx(),
            (size.width - barWidth * bars.size) / kotlin.math.max(1, bars.size - 1),
        )
        // Progress is already a fraction, so a unit duration turns it into a bar index against the
        // bar count.
        val head = life.lifeos.core.artifacts.Waveform.progressIndex(
            position = progress.toDouble(),
            duration = 1.0,
            count = bars.size,
        )
        // Each bar is at least barWidth tall, so silent samples still draw as round dots.
        bars.forEachIndexed { index, amplitude ->
            val height = kotlin.math.max(barWidth, size.height * amplitude.toFloat())
            // Bars are vertically centred, and the corner radius of half the width rounds their
            // ends. For example, a 32px canvas with amplitude 0.5 gives a 16px bar whose top is at
            // 8px.
            drawRoundRect(
                color = if (index < head) played else rest,
                topLeft = androidx.compose.ui.geometry.Offset(index * (barWidth + spacing), (size.height - height) / 2),
                size = androidx.compose.ui.geometry.Size(barWidth, height),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(barWidth / 2),
            )
        }
    }
}

/** Spinner while uploading; tap-to-retry on failure. */
@Composable
private fun DraftUploadState(draft: AttachmentTile, onRetry: () -> Unit) {
    // Ready draws nothing. Failed offers a retry whose label names the draft, while the failure
    // reason itself is shown as a status line under the draft bar.
    when (val phase = draft.phase) {
        is UploadPhase.Uploading -> {
            val label = text(StringKeys.conversationVoiceDraftUploading)
            Spinner(Modifier.semantics { contentDescription = label })
        }
        is UploadPhase.Failed -> life.lifeos.core.designsystem.IconButton(
            icon = IconName.ROTATE,
            label = text(
                StringKeys.conversationArtifactsAttachmentRetryUpload,
                mapOf("name" to draft.name),
            ),
            testId = "attachment-upload-retry",
            onClick = onRetry,
            tint = Palette.danger,
        )
        is UploadPhase.Ready -> Unit
    }
}
