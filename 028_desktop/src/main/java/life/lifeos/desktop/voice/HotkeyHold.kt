package life.lifeos.desktop.voice

import life.lifeos.core.featurekit.voicemode.VoiceHotkeyReach

/** An active hotkey listener and the real reach it achieved. */
class HotkeyHold(val reach: VoiceHotkeyReach, val release: () -> Unit) {

    companion object {
        /**
         * Fallback with nothing to release, reporting in-window reach only.
         */
        val WindowOnly = HotkeyHold(VoiceHotkeyReach.WindowOnly) {}
    }
}
