/*
 * Renders queued chat messages as a raised card, with a header showing the count, one row per item
 * and a single long-press menu. ChatQueue derives the item ids for rememberRowReorder, which
 * supplies each row's reorder state. It also holds the id of the row whose menu is open. Row
 * buttons and menu entries call QueueActions with that item's id, and every menu entry closes the
 * menu before its action runs.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

@Composable
public fun ChatQueue(
    items: List<QueueItem>,
    actions: QueueActions,
    modifier: Modifier = Modifier,
) {
    // When the list is empty nothing below is composed, so the remembered reorder and menu state
    // leave composition and start fresh once items appear again.
    if (items.isEmpty()) return // no stray frame when nothing queues

    // Drag reordering state, keyed by item id.
    val ids = items.map { it.id }
    // The id list is rebuilt on every recomposition, so the reorder state follows the current
    // order; actions.move is handed over as its move callback.
    val reorder = rememberRowReorder(ids, actions.move)

    // At most one queue message's long-press menu is open at a time.
    var menu by remember { mutableStateOf<String?>(null) }

    Box(modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .surface(SurfaceTone.Raised, QueueShape)
                .padding(
                    start = Spacing.step3,
                    end = Spacing.step1,
                    top = Spacing.step2,
                    bottom = Spacing.step2,
                )
                .testTag("chat-queue"),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            QueueHeader(items.size)
            Column(verticalArrangement = Arrangement.Top) {
                for (item in items) {
                    // Keying by id keeps each row's composition state, including its gesture
                    // detector, attached to the same item when the list is reordered.
                    key(item.id) {
                        // Storing this item's id replaces any id already held, so opening a second
                        // menu closes the first.
                        QueueRow(item, reorder.row(item.id), actions) { menu = item.id }
                    }
                }
            }
        }

        // Long-press on a queue row opens this menu above the row.
        val open = menu?.takeIf { id -> items.any { it.id == id } }
        // The held id only counts if it is still in the list. For example, with menu = "b" and
        // items [a, c], open is null, so a menu whose item was removed or sent is passed a null
        // opening.
        ActionMenu(
            opening = if (open != null) MenuOpening.Above else null,
            onDismiss = { menu = null },
        ) {
            // Menu content is composed only while a valid id is open.
            if (open != null) QueueMenu(open, actions) { menu = null }
        }
    }
}

@Composable
private fun QueueHeader(count: Int) {
    // The title string gets the item count substituted for its count placeholder, and the heading
    // semantics mark it as the card's title for accessibility services.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LifeOSIcon(IconName.CLOCK, size = Metrics.iconSizeSm, tint = Palette.inkMuted)
        LifeOSText(
            text = text(StringKeys.chatQueueTitle, mapOf("count" to count)),
            style = TextStyle.Label,
            color = Palette.inkMuted,
            modifier = Modifier.semantics { heading() },
        )
    }
}

@Composable
private fun QueueRow(
    item: QueueItem,
    reorder: RowReorder,
    actions: QueueActions,
    openMenu: () -> Unit,
) {
    // The label is read once here because the semantics block below needs a plain string.
    val more = text(StringKeys.chatMessageMenuLabel)
    // Reorder frame for this row, anchored by RowReorder.
    Box(Modifier.reorderFrame(reorder, true, null).testTag("chat-queue-item")) {
        // The pointerInput key restarts the gesture detector when this row shows a different item
        // id.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ChatMetrics.queueItemHeight)
                // Long-press opens this message's menu; the semantics long-click
                // action is the accessible alternative.
                .pointerInput(item.id) { detectTapGestures(onLongPress = { openMenu() }) }
                .semantics {
                    onLongClick(label = more) {
                        openMenu()
                        // Returning true reports that the long-click action was handled.
                        true
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Grip for drag reordering (hold and drag).
            LifeOSIcon(
                IconName.GRIP_VERTICAL,
                Modifier.testTag("chat-queue-item-grip").reorderDrag(reorder, true),
                Metrics.iconSizeCompact,
                Palette.inkFaint,
            )
            // weight(1f) gives the text whatever width the grip and the two buttons leave. A
            // single line with an ellipsis keeps the row at its fixed height.
            LifeOSText(
                text = item.text,
                style = TextStyle.BodyS,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Edit and remove act directly on this row's id without opening the menu.
            IconButton(
                IconName.PENCIL,
                text(StringKeys.chatMessageActionEdit),
                "chat-queue-item-edit",
                { actions.edit(item.id) },
                kind = IconButtonKind.Dismiss,
            )
            IconButton(
                IconName.CLOSE,
                text(StringKeys.chatMessageActionDelete),
                "chat-queue-item-remove",
                { actions.remove(item.id) },
                kind = IconButtonKind.Dismiss,
            )
        }
    }
}

@Composable
private fun QueueMenu(id: String, actions: QueueActions, close: () -> Unit) {
    // Send now is offered only when actions.sendNow is non-null, while edit and delete are always
    // listed.
    actions.sendNow?.let { sendNow ->
        MenuItem(
            MenuItemText(text(StringKeys.chatQueueSendNow)),
            "chat-queue-item-send-now",
            { close(); sendNow(id) },
            icon = IconName.SEND,
        )
    }
    // Each entry calls close first, clearing the open id, and then passes the id to its action.
    MenuItem(
        MenuItemText(text(StringKeys.chatMessageActionEdit)),
        "chat-queue-item-menu-edit",
        { close(); actions.edit(id) },
        icon = IconName.PENCIL,
    )
    MenuItem(
        MenuItemText(text(StringKeys.chatMessageActionDelete)),
        "chat-queue-item-menu-remove",
        { close(); actions.remove(id) },
        icon = IconName.TRASH,
    )
}

/**
 * Corner shape for the card surface drawn around the header and the rows.
 */
private val QueueShape: Shape = RoundedCornerShape(Radius.xl2)
