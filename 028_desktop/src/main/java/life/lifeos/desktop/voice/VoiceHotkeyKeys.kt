package life.lifeos.desktop.voice

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * The talk hotkey's *key*, pure and platform-free: `Ctrl`+`Alt`+`Shift`+`V` over a Compose key
 * event. The Windows backend registers the equivalent `MOD_CONTROL | MOD_ALT | MOD_SHIFT | V`
 * combo with the OS (its `RegisterHotKey` call), so it does not go through here.
 */
object VoiceHotkeyKeys {
    /** The chord as shown to the user. */
    const val LABEL = "Ctrl+Alt+Shift+V"

    /**
     * Only KeyDown counts, so one press fires once. Meta must be up, so Ctrl+Alt+Shift+Meta+V does
     * not match.
     */
    fun matches(event: KeyEvent): Boolean =
        event.type == KeyEventType.KeyDown &&
            event.key == Key.V &&
            event.isCtrlPressed &&
            event.isAltPressed &&
            event.isShiftPressed &&
            !event.isMetaPressed
}
