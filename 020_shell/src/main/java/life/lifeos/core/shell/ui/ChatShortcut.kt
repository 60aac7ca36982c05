package life.lifeos.core.shell.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import life.lifeos.core.featurekit.device.ShortcutKeys

/**
 * The shell's own list-screen chords: Cmd/Ctrl+N asks for a new chat, Cmd/Ctrl+F
 * for the chat search. A chord with Alt held matches nothing.
 */
internal enum class ChatShortcut {
    NewChat,
    SearchChats,
    ;

    companion object {
        /**
         * Null means the event is not one of these chords and should be left alone.
         */
        fun of(
            event: KeyEvent,
            keys: ShortcutKeys,
        ): ChatShortcut? {
            // Command keyboards chord with Meta, all others with Ctrl.
            val chord = if (keys == ShortcutKeys.Command) event.isMetaPressed else event.isCtrlPressed
            // Key-up and Alt chords return null, so the action fires on press only and Alt
            // variants stay free for other handlers.
            if (event.type != KeyEventType.KeyDown || !chord || event.isAltPressed) {
                return null
            }
            return when (event.key) {
                Key.N -> NewChat
                Key.F -> SearchChats
                else -> null
            }
        }
    }
}
