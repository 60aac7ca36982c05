/*
 * Shows a menu above the composer that lists stoppable choices and lets the user stop one or all
 * of them. Each choice becomes one item with its name, a pending note, a disabled state and a
 * running elapsed time. A "stop all" item is added when more than one choice is enabled. Every
 * click closes the menu first and then calls stop on the affected choices.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import java.time.Instant
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarPerson
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuHeader
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExecutionElapsed

@Composable
internal fun StopChoices(
    choices: List<ComposerStop.Choice>?,
    open: Boolean,
    close: () -> Unit,
) {
    // The menu opens only when open is true and choices is non-null, so a null list keeps it
    // closed even while open is set.
    ActionMenu(
        opening = if (open && choices != null) MenuOpening.Above else null,
        onDismiss = close,
    ) {
        val all = choices.orEmpty()
        MenuHeader(text(StringKeys.chatExecutionStopMenuTitle, mapOf("count" to all.size)))
        all.forEach { choice -> StopChoiceItem(choice, close) }
        val stoppable = all.filterNot { it.control.disabled }
        // Disabled choices are skipped, so "stop all" appears only with at least two enabled
        // choices; with one, it would repeat that choice's own item.
        if (stoppable.size > 1) {
            MenuItem(
                text = MenuItemText(text(StringKeys.chatExecutionStopStopAll)),
                testId = "composer-stop-all",
                onClick = remember(close, stoppable) {
                    {
                        close()
                        stoppable.forEach { choice -> choice.stop() }
                    }
                },
                leading = { AvatarStamp(stoppable.pair(), size = AvatarSize.Group) },
            )
        }
    }
}

@Composable
private fun StopChoiceItem(choice: ComposerStop.Choice, close: () -> Unit) {
    val pendingLabel = text(StringKeys.chatComposerStopPending)
    // The trailing elapsed value appears only when since is non-null; otherwise the item has no
    // trailing content.
    MenuItem(
        text = MenuItemText(
            title = choice.name,
            note = pendingLabel.takeIf { choice.control.pending },
        ),
        testId = "composer-stop-choice",
        onClick = remember(choice, close) {
            {
                close()
                choice.stop()
            }
        },
        state = if (choice.control.disabled) MenuItemState.Disabled else MenuItemState.Enabled,
        trailing = choice.since?.elapsed()?.let(MenuItemTrailing::Value) ?: MenuItemTrailing.None,
        leading = { AvatarStamp(choice.avatar, size = AvatarSize.Group) },
    )
}

@Composable
private fun Instant.elapsed(): String {
    val time = rememberTimeFormat()
    val initialSeconds = ExecutionElapsed.seconds(this, time.now)
    // Seeding with the current count avoids a stale first frame, and the one-second loop restarts
    // when the instant or time source changes.
    val seconds by produceState(initialSeconds, this, time) {
        while (true) {
            delay(1.seconds)
            value = ExecutionElapsed.seconds(since = this@elapsed, now = time.now)
        }
    }
    return ExecutionElapsed.text(seconds = seconds, localizer = LocalLocalizer.current)
}

/**
 * Uses the name of each choice as both id and display name, and keeps only the first two people
 * for the stacked avatar.
 */
private fun List<ComposerStop.Choice>.pair(): AvatarContent {
    return AvatarContent.People(
        people =
            map { choice ->
                AvatarPerson(
                    id = choice.name,
                    displayName = choice.name,
                    null,
                    identity = choice.avatar,
                )
            }
                .take(2),
        0,
    )
}
