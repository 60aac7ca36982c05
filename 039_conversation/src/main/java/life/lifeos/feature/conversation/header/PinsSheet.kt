/*
 * Shows a room's pinned messages in a sheet, loading them when the sheet enters composition and
 * rendering the PinsModel state the model exposes. PinsSheet owns dismissal and the initial load,
 * PinsContent picks one view from the current phase and pin list, and PinRow turns each pin into a
 * search-hit row. Loads and unpins are launched on the model's scope rather than a composition
 * scope. The sheet's visibility is driven by model.showsPins.
 */
package life.lifeos.feature.conversation.header

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.PinnedMessage
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.SearchHit
import life.lifeos.core.designsystem.SearchHitContent
import life.lifeos.core.designsystem.SearchHitUnpin
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.PinsModel
import kotlinx.coroutines.launch

/** Pinned messages: every pin in the room with who pinned it and the message preview; each
 *  row jumps to the message. Rows use the same component as search hits.
 *  Failure ladder: offline notice for connection failures, inline failed state with retry
 *  otherwise. Unpin is offered only when the room can be managed. */
@Composable
fun PinsSheet(model: ConversationModel) {
    // Remembered per model so recomposition hands LifeOSSheet the same dismiss callback instead of
    // a new lambda each time.
    val dismiss = remember(model) { { model.showsPins.value = false } }
    // The Unit key runs the load once when the sheet enters composition, not on each
    // recomposition; reopening the sheet loads again.
    LaunchedEffect(Unit) { model.pins.load() }
    LifeOSSheet(
        onDismiss = dismiss,
        head = SheetHead(title = text(StringKeys.conversationPinnedTitle)),
    ) {
        PinsContent(model)
    }
}

@Composable
private fun PinsContent(model: ConversationModel) {
    val state by model.pins.state.collectAsStateWithLifecycle()
    val failure = state.phase as? PinsModel.Phase.Failed
    // Failure screens replace the list only while no pins are held. For example, a failed reload
    // with three pins already loaded skips both branches, and because Failed is neither Loading
    // nor Idle, the three existing rows stay visible.
    if (failure != null && state.pins.isEmpty() && isConnectionFailure(failure.error)) {
        // The trailing Unit makes the lambda return Unit instead of the launched Job, so it fits a
        // no-result retry callback.
        val retry = remember(model) { { model.scope.launch { model.pins.load() }; Unit } }
        OfflineNotice(testId = "pins-offline", retry = retry)
        return
    }
    if (failure != null && state.pins.isEmpty()) {
        val reload = remember(model) { { model.scope.launch { model.pins.load() }; Unit } }
        EmptyState(
            icon = IconName.ALERT,
            title = model.services.localizer.message(failure.error),
            testId = "pins-retry",
            actionTitle = text(StringKeys.conversationPinnedRetry),
            onAction = reload,
        )
        return
    }
    when {
        // Idle is treated as loading because the first frame can compose before the LaunchedEffect
        // load has started.
        state.phase == PinsModel.Phase.Loading || state.phase == PinsModel.Phase.Idle ->
            LoadingState(text(StringKeys.conversationPinnedLoading))
        state.pins.isEmpty() -> EmptyState(
            icon = IconName.PIN,
            title = text(StringKeys.conversationPinnedEmpty),
            testId = "pins-empty",
        )
        else -> LazyColumn(Modifier.fillMaxWidth()) {
            // Message ids key the rows, so row state follows a pin when the list changes, and
            // Compose requires these keys to be unique. This sheet never marks a row busy.
            items(state.pins, key = { it.message.id }) { pin -> PinRow(pin, model, busy = false) }
        }
    }
}

/** One pinned message row. */
@Composable
internal fun PinRow(pin: PinnedMessage, model: ConversationModel, busy: Boolean) {
    val room by model.room.collectAsStateWithLifecycle()
    // A message with no thread root is labelled as a group message; otherwise it is labelled as a
    // thread reply.
    val kind = text(
        if (pin.message.threadRootId == null) StringKeys.conversationPinnedKindGroupMessage
        else StringKeys.conversationPinnedKindThreadReply,
    )
    // When pinnedBy is null, the byline falls back to the removed-user label.
    val who = pin.pinnedBy?.displayName
        ?: text(StringKeys.conversationPinnedRemovedUser)
    val unpinLabel = text(StringKeys.conversationPinnedUnpin)
    // Unpinning calls change with pinned = false on the model's scope. The remember keys rebuild
    // the callback when the pin or model changes.
    val unpin = remember(pin, model) { { model.scope.launch { model.pins.change(pin.message.id, pinned = false) }; Unit } }
    SearchHit(
        content = SearchHitContent(
            title = pin.message.author.displayName,
            byline = text(StringKeys.conversationPinnedMeta, mapOf("kind" to kind, "name" to who)),
            excerpt = AnnotatedString(PinText.excerpt(pin.message, model.services.localizer)),
            unpin = if (room?.canManage == true) SearchHitUnpin(
                title = unpinLabel,
                testId = "pins-unpin",
                onClick = unpin,
                busy = busy,
            ) else null,
        ),
        testId = "pins-open",
        onClick = remember(pin, model) { { PinText.open(pin.message, model) } },
    )
}
