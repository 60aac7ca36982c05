/*
 * Builds the dictation controls shown while composing mail, entirely from a DictationView, with no
 * state of its own. DictationRow turns the view's phase and availability into a few flags and asks
 * dictationHint for an optional line of text. It then lays out the hint, status and failure in a
 * column beside a single toggle button that calls view.onTap.
 */
package life.lifeos.feature.mail.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.StringKeys

/**
 * The dictation row: a hint, the recognising status or the failure, and the
 * dictate button, which is only offered while dictation is ready.
 */
@Composable
fun DictationRow(
    view: DictationView,
    enabled: Boolean,
) {
    val state = view.state
    // Only Ready counts as available, so Off and Unchecked can still show a hint or failure, but
    // never the button.
    val available = state.availability is DictationAvailability.Ready
    val recording = state.phase == DictationPhase.Recording
    val recognising = state.phase == DictationPhase.Recognizing

    // The hint is computed before the early return because it feeds into whether the row appears
    // at all.
    val hint = dictationHint(view)
    // Nothing to say and no button to tap: no row at all.
    if (!available && hint == null && state.failure == null) {
        return
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the leftover width, which keeps the button at the
        // row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            if (hint != null) {
                LifeOSText(
                    hint,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    modifier = Modifier.testTag("mail-compose-dictation-hint"),
                )
            }
            if (recognising) {
                InlineStatus(
                    text = text(StringKeys.mailComposeDictationRecognizing),
                    tone = InlineStatusTone.Loading,
                    modifier = Modifier.testTag("mail-compose-dictation-status"),
                )
            }
            // The failure is not tied to the recognising check above it, so a failure and the
            // recognising status can both be shown at once.
            state.failure?.let { failure ->
                InlineStatus(
                    text = failure,
                    tone = InlineStatusTone.Error,
                    modifier = Modifier.testTag("mail-compose-dictation-error"),
                )
            }
        }

        if (available) {
            // One button both starts and finishes dictation: while recording it switches to the
            // check icon, the finish label and the danger tint, and view.onTap decides what a tap
            // does.
            IconButton(
                icon = if (recording) IconName.CHECK else IconName.MICROPHONE,
                label = text(
                    if (recording) {
                        StringKeys.mailComposeDictateFinish
                    } else {
                        StringKeys.mailComposeDictate
                    },
                ),
                testId = "mail-compose-dictate",
                onClick = view.onTap,
                tint = if (recording) Palette.danger else Palette.inkSecondary,
                active = recording,
                enabled = enabled && !recognising,
                busy = recognising,
            )
        }
    }
}

@Composable
private fun dictationHint(view: DictationView): String? {
    val availability = view.state.availability
    // Recording is tested first, so the elapsed-time hint wins whatever the availability is.
    return when {
        view.state.phase == DictationPhase.Recording ->
            text(
                StringKeys.mailComposeDictationRecording,
                mapOf("time" to DurationFormat.clock(view.elapsedSeconds.toInt())),
            )
        availability is DictationAvailability.Off -> text(StringKeys.mailComposeDictationOff)
        // The Unchecked error is localised through LocalLocalizer and fills the reason
        // placeholder.
        availability is DictationAvailability.Unchecked ->
            text(
                StringKeys.mailComposeDictationUnchecked,
                mapOf("reason" to LocalLocalizer.current.message(availability.error)),
            )
        else -> null
    }
}
