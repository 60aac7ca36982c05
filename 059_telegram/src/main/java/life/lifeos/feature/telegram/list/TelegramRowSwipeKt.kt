@file:JvmName("TelegramRowSwipeKt")

package life.lifeos.feature.telegram.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.EdgeSwipeActions
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SwipeAction
import life.lifeos.core.featurekit.telegram.ChatCommand

/**
 * Edge-swipe действия строки чата: [telegramSwipeActions] делит команды через
 * [TelegramRowSwipe.plan] и превращает каждую в [SwipeAction], вызывающий [perform]
 * с этой командой. Результат запоминается по командам, локализатору и [perform].
 */
@Composable
fun telegramSwipeActions(
    commands: List<ChatCommand>,
    perform: (ChatCommand) -> Unit,
): EdgeSwipeActions {
    val localizer = LocalLocalizer.current
    // Perform is a key, so a new lambda on every recomposition rebuilds the actions. A localizer
    // change re-resolves the labels.
    return remember(commands, localizer, perform) {
        val (start, end) = TelegramRowSwipe.plan(commands)
        // The content description lowercases the name: a name MarkUnread gives
        // "telegram-swipe-markunread". Each onClick captures its own command.
        fun action(command: ChatCommand): SwipeAction = SwipeAction(
            title = localizer.text(TelegramRowSwipe.title(command)),
            icon = iconOf(command),
            testId = "telegram-swipe-${command.name.lowercase()}",
            perform = { perform(command) },
            tone = TelegramRowSwipe.tone(command),
        )
        EdgeSwipeActions(
            start = start.map { action(it) },
            end = end.map { action(it) },
        )
    }
}
