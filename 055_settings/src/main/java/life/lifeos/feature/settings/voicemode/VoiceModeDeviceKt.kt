package life.lifeos.feature.settings.voicemode

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The device settings the voice section surfaces: the background hint. */
@Composable
fun VoiceModeDeviceSettings(device: VoiceModeDevice) {
    // Nothing renders when the hint is off, even if the app's settings could be opened.
    if (device.backgroundHint) BackgroundHint(device.openAppSettings)
}

/**
 * How to keep a call alive in the background, with an action to open the
 * app's settings when one is available.
 */
@Composable
private fun BackgroundHint(open: (() -> Unit)?) {
    // With no way to open settings the action is null, so the banner still explains the hint but
    // offers no action.
    Banner(
        text = text(StringKeys.nativeVoiceModeOemBackgroundTitle),
        testId = "settings-voice-mode-background",
        tone = BannerTone.Info,
        action =
            open?.let {
                BannerAction(
                    title = text(StringKeys.commonOpenSettings),
                    testId = "settings-voice-mode-background-open",
                    onClick = it,
                ).flowing()
            },
        lines =
            listOf(
                BannerLine(
                    text = text(StringKeys.nativeVoiceModeOemBackgroundBody),
                    testId = "settings-voice-mode-background-body",
                ),
            ),
    )
}
