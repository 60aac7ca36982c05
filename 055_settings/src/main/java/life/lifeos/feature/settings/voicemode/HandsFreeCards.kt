/*
 * Builds the voice-mode settings cards for the hotkey and the wake word from design-system
 * components. HotkeyCard shows the hotkey's keys and adds a note below them for some reach values.
 * WakeWordCard pairs the on/off toggle with a status note that WakeWordNote picks from the view's
 * WakeWordStatus. When the wake word is off, that note falls back to the on-device model note, and
 * a model failure becomes a warning banner whose retry calls the toggle with true. The status text
 * carries STATUS_TAG in each state except when the model is null and nothing is drawn.
 */
package life.lifeos.feature.settings.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.voicemode.VoiceHotkey
import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.wake.WakeFailureReason
import life.lifeos.core.voicemode.wake.WakeWordStatus

/**
 * Scales the download fraction to a whole percent for the message; toInt truncates, so a fraction
 * of 0.999 shows 99, not 100.
 */
private const val PERCENT = 100
/**
 * Shared by every wake-word status note and by the retry banner, so the same tag matches whichever
 * state is shown.
 */
private const val STATUS_TAG = "settings-voice-mode-wake-word-status"

@Composable
internal fun HotkeyCard(hotkey: VoiceHotkey) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        SectionCard {
            ListRow(
                title = text(StringKeys.voiceModeSettingsHotkey),
                testId = "settings-voice-mode-hotkey",
                null,
                leading = RowLeading.Icon(IconName.KEYBOARD),
                trailing = RowTrailing.Value(hotkey.keys),
            )
        }
        // The when covers every reach: WindowOnly and Taken each add a tagged note under the card,
        // Taken with an alert icon, and Global adds nothing.
        when (hotkey.reach) {
            VoiceHotkeyReach.WindowOnly -> InfoNote(
                text = text(StringKeys.nativeVoiceModeHotkeyWindowOnly),
                modifier = Modifier.testTag("settings-voice-mode-hotkey-window-only"),
            )

            VoiceHotkeyReach.Taken -> InfoNote(
                text = text(StringKeys.nativeVoiceModeHotkeyTaken),
                modifier = Modifier.testTag("settings-voice-mode-hotkey-taken"),
                icon = IconName.ALERT_TRIANGLE,
            )

            VoiceHotkeyReach.Global -> Unit
        }
    }
}

@Composable
internal fun WakeWordCard(
    view: WakeWordView,
    onToggle: (Boolean) -> Unit,
) {
    // Substitutes the localized wake phrase into the hint template's "phrase" placeholder, so the
    // subtitle names the actual phrase.
    val hint = text(
        StringKeys.nativeVoiceModeWakeWordHint,
        mapOf("phrase" to text(StringKeys.nativeVoiceModeWakeWordPhrase)),
    )
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        SectionCard {
            ToggleRow(
                title = text(StringKeys.voiceModeSettingsWakeWord),
                checked = view.enabled,
                onCheckedChange = onToggle,
                testId = "settings-voice-mode-wake-word",
                subtitle = hint,
                icon = IconName.WAVEFORM,
            )
        }
        // Retrying turns the wake word on again.
        WakeWordNote(view = view, retry = remember(onToggle) { { onToggle(true) } })
    }
}

@Composable
private fun WakeWordNote(
    view: WakeWordView,
    retry: () -> Unit,
) {
    val modifier = Modifier.testTag(STATUS_TAG)
    // Binding the status lets the branches below smart-cast it to read Preparing's fraction and
    // Failed's reason.
    when (val status = view.status) {
        WakeWordStatus.Off -> ModelNote(model = view.model, modifier = modifier)
        is WakeWordStatus.Preparing -> Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            val fraction = status.fraction
            // A null fraction means no measurable progress, so only the preparing text is shown,
            // without a bar; otherwise a fraction of 0.5 gives "percent" 50 and a half-filled bar.
            if (fraction == null) {
                InfoNote(
                    text = text(StringKeys.nativeVoiceModeWakeWordModelPreparing),
                    modifier = modifier,
                )
            } else {
                InfoNote(
                    text = text(
                        StringKeys.nativeVoiceModeWakeWordModelDownloading,
                        mapOf("percent" to (fraction * PERCENT).toInt()),
                    ),
                    modifier = modifier,
                )
                // The bar takes a Float and has no test tag; only the note above it carries
                // STATUS_TAG.
                ProgressBar(fraction = fraction.toFloat())
            }
        }

        WakeWordStatus.Listening -> InfoNote(
            text = text(StringKeys.nativeVoiceModeWakeWordListening),
            modifier = modifier,
            icon = IconName.MICROPHONE,
        )

        WakeWordStatus.Paused -> InfoNote(
            text = text(StringKeys.nativeVoiceModeWakeWordPaused),
            modifier = modifier,
            icon = IconName.MICROPHONE_OFF,
        )

        // This busy state uses the same message as a Failed MicrophoneBusy reason, but with the
        // microphone-off icon instead of the alert triangle.
        WakeWordStatus.MicrophoneBusy -> InfoNote(
            text = text(StringKeys.nativeVoiceModeWakeWordMicrophoneBusy),
            modifier = modifier,
            icon = IconName.MICROPHONE_OFF,
        )

        is WakeWordStatus.Failed -> when (status.reason) {
            // A model failure gets a banner with a retry action instead of a plain note; every
            // other reason is mapped to its message through the resource extension below.
            WakeFailureReason.Model -> ModelUnavailable(retry = retry)
            else -> InfoNote(
                text = text(status.reason.resource),
                modifier = modifier,
                icon = IconName.ALERT_TRIANGLE,
            )
        }
    }
}

@Composable
private fun ModelUnavailable(retry: () -> Unit) {
    // Banner takes a test id string rather than a modifier, so STATUS_TAG is passed directly to
    // keep the status tag consistent.
    Banner(
        text = text(StringKeys.nativeVoiceModeWakeWordModelFailed),
        tone = BannerTone.Warning,
        action = BannerAction(
            title = text(StringKeys.commonRetry),
            testId = "settings-voice-mode-wake-word-retry",
            onClick = retry,
        ),
        testId = STATUS_TAG,
    )
}

@Composable
private fun ModelNote(
    model: WakeModelOnDevice?,
    modifier: Modifier,
) {
    // The model may be null, in which case nothing is rendered; Missing carries a byte count that
    // is formatted with the current localizer into the "size" placeholder.
    when (val loaded = model) {
        is WakeModelOnDevice.Missing -> {
            val renderedSize = FileSizeFormat.caption(loaded.bytes, LocalLocalizer.current)
            InfoNote(
                text = text(
                    StringKeys.nativeVoiceModeWakeWordModelHint,
                    mapOf("size" to renderedSize),
                ),
                modifier = modifier,
            )
        }

        WakeModelOnDevice.Ready -> InfoNote(
            text = text(StringKeys.nativeVoiceModeWakeWordModelReady),
            modifier = modifier,
            icon = IconName.CHECK_CIRCLE,
        )

        null -> Unit
    }
}

/**
 * Maps each failure reason to its message key; because the when is used as an expression, it must
 * cover every reason, so a new reason needs an entry here before this compiles.
 */
private val WakeFailureReason.resource
    get() = when (this) {
        WakeFailureReason.Microphone -> StringKeys.nativeVoiceModeWakeWordMicrophoneDenied
        WakeFailureReason.MicrophoneBusy -> StringKeys.nativeVoiceModeWakeWordMicrophoneBusy
        WakeFailureReason.Model -> StringKeys.nativeVoiceModeWakeWordModelFailed
        WakeFailureReason.Unsupported -> StringKeys.nativeVoiceModeWakeWordUnsupported
        WakeFailureReason.Engine -> StringKeys.nativeVoiceModeWakeWordFailed
    }
