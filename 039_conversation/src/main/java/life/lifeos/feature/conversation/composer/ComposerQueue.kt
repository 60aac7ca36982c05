package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ChatQueue
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.QueueActions
import life.lifeos.core.designsystem.QueueItem
import life.lifeos.core.designsystem.Spacing
import life.lifeos.feature.conversation.header.PinText
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The queued-message shelf shown with the composer. Each action is handed to the model's
 * queue; the shelf itself is rebuilt from the queue's view.
 */
@Composable
internal fun ComposerQueue(model: ConversationModel) {
    val view by model.queue.view.collectAsStateWithLifecycle()
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    // The queued prompts are messages in the timeline; the shelf shows an excerpt of each
    // and the id it acts on.
    val byId = remember(state) { state?.messages.orEmpty().associateBy { it.id } }
    // Queue ids with no matching message in the timeline are dropped, so the shelf can show fewer
    // items than the queue holds.
    val items =
        view.waiting.mapNotNull { id ->
            byId[id]?.let { QueueItem(id, PinText.excerpt(it, localizer)) }
        }
    val turnRunning = view.turnRunning
    val actions =
        remember(model, turnRunning) {
            // Queue changes are launched in the model's scope, not the composition's.
            QueueActions(
                move = { id, index -> model.scope.launch { model.queue.move(id, index) } },
                edit = { id ->
                    model.messages.firstOrNull { it.id == id }
                        ?.let { model.composer.startEditing(it) }
                },
                remove = { id -> model.scope.launch { model.queue.remove(id) } },
                // "send now" is only offered while a turn is running.
                sendNow = if (view.turnRunning) {
                    { id -> model.scope.launch { model.queue.sendToTurn(id) } }
                } else {
                    null
                },
            )
        }
    ChatQueue(
        items = items,
        actions = actions,
        modifier = Modifier.padding(horizontal = Spacing.step4),
    )
}
