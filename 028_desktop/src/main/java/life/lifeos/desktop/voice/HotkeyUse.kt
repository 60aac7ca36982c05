package life.lifeos.desktop.voice

import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach

/**
 * The press to act on, and where to report what registering the hotkey actually achieved.
 */
class HotkeyUse(
    val press: () -> Unit,
    val reached: (VoiceHotkeyReach) -> Unit,
)
