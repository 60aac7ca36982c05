package life.lifeos.core.designsystem

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.round

/** Единый жест открытия контекстного меню. Сообщает, как меню открыто, через [MenuOpening]:
 *  с клавиатуры — [MenuOpening.Anchor], правой кнопкой мыши — [MenuOpening.Pointer] с позицией.
 *
 *  Клавиатура обрабатывается в `onPreviewKeyEvent` — ДО `onKeyEvent` сфокусированного потомка. */
fun Modifier.contextMenu(onOpen: (MenuOpening) -> Unit): Modifier =
    onPreviewKeyEvent { event ->
        val opens = opensContextMenu(event)
        if (opens) {
            onOpen(MenuOpening.Anchor)
        }
        // Returning true consumes the key, so the focused child never receives Menu or Shift+F10.
        opens
    }.pointerInput(onOpen) {
        awaitPointerEventScope {
            // pointerInput(onOpen) restarts this loop when onOpen changes, so the current callback
            // is the one invoked.
            while (true) {
                val event = awaitPointerEvent()
                if (event.type == PointerEventType.Press &&
                    event.buttons.isSecondaryPressed
                ) {
                    val position = event.changes.first()
                    // Consuming the press stops other pointer handlers from also reacting to this
                    // right click.
                    position.consume()
                    // round() snaps to whole pixels, so (12.6, 4.4) becomes (13, 4).
                    onOpen(MenuOpening.Pointer(position.position.round()))
                }
            }
        }
    }

/** Стандартные хоткеи открытия контекстного меню: клавиша `Menu` и `Shift+F10`. */
private fun opensContextMenu(event: KeyEvent): Boolean =
    event.type == KeyEventType.KeyDown &&
        (event.key == Key.Menu ||
            (event.key == Key.F10 && event.isShiftPressed))
