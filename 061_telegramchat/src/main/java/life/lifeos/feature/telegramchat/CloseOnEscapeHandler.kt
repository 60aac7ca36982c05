/*
 * Key handler that turns an Escape press into one step back in the chat model.
 */
package life.lifeos.feature.telegramchat

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal class CloseOnEscapeHandler(
    private val model: TelegramChatModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // The handler returns true, consuming the event, only for an Escape key-down that stepBack
        // reports as handled. Key-up events are ignored, so one press steps back once, and the &&
        // chain stops early so stepBack runs only for Escape key-down.
        return event.type == KeyEventType.KeyDown &&
            event.key == Key.Escape &&
            model.stepBack()
    }
}
