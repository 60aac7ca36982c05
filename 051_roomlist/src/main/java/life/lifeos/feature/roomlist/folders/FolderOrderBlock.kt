/*
 * Renders the folder ordering section of the room list. It reads the current folder list from the
 * host model's state flow, splits it into automatic and stored folders, and draws them as a card
 * where only the stored rows can be dragged. A drop reports the moved id and target index back up.
 * There a new order is built from this composition's ids and sent to the model's reorder call in a
 * coroutine. A failure of that call is kept in local state and shown as an inline error under the
 * card until the next drop clears it.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.rememberRowReorder
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.rules.FolderName
import life.lifeos.feature.roomlist.rules.FolderOrder
import life.lifeos.feature.roomlist.rules.isAutomatic

/**
 * The folder registry ordering block: every stored folder in its display order.
 * Automatic folders are shown first, fixed and never draggable; the stored ones
 * follow in the saved order and are reordered with the shared [rememberRowReorder]
 * gesture. Shows nothing when fewer than two stored folders exist, and only
 * persists an order change, never anything else of the folder.
 */
@Composable
fun FolderOrderBlock(
    host: RegisterHost,
    editedId: String,
) {
    // Collected with lifecycle awareness, so each new folder state recomposes the block and
    // rebuilds ids below.
    val foldersState by host.model.folders.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Kept across recompositions; only a failed reorder sets it, and every drop resets it to null
    // first.
    var failure by remember { mutableStateOf<String?>(null) }
    val folders = foldersState.folders
    // Stored folder ids, in the order the state lists them. The card draws this same list and
    // FolderOrder.placed receives it, so the order shown and the order reordered agree.
    val ids = folders.filterNot { it.isAutomatic }.map { it.id }
    // With zero or one stored folder there is nothing to move, so the whole block is skipped,
    // automatic rows included.
    if (ids.size < 2) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        LifeOSText(
            text(StringKeys.nativeFoldersOrder),
            TextStyle.CaptionRegular,
            color = Palette.inkMuted,
        )
        FolderOrderCard(
            folders = folders,
            order = ids,
            editedId = editedId,
            onPlaced = { id, index ->
                failure = null
                scope.launch {
                    try {
                        // Uses the ids captured when this lambda was built; for example, with ids
                        // [a, b, c], dragging c to index 0 passes c and 0.
                        host.model.folders.reorder(FolderOrder.placed(ids, id, index))
                    } catch (cause: CancellationException) {
                        // Rethrown so that cancelling the composition's scope, as when the block
                        // leaves the screen, is not shown as an error.
                        throw cause
                    } catch (cause: Exception) {
                        // Any other failure becomes a localized message, which recomposes the
                        // block to show it.
                        failure = localizer.message(cause)
                    }
                }
            },
        )
        failure?.let { message ->
            InlineStatus(
                text = message,
                modifier = Modifier.testTag("folder-order-error"),
                tone = InlineStatusTone.Error,
            )
        }
    }
}

/**
 * The ordering card: automatic folders fixed on top, the stored folders
 * below in their saved order, reorderable through [rememberRowReorder]. The folder
 * under edit is marked and highlighted.
 */
@Composable
fun FolderOrderCard(
    folders: List<RoomFolder>,
    order: List<String>,
    editedId: String?,
    onPlaced: (folderId: String, index: Int) -> Unit,
) {
    val automatic = folders.filter(RoomFolder::isAutomatic)
    val byId = folders.filterNot(RoomFolder::isAutomatic).associateBy(RoomFolder::id)
    // The reorder helper is keyed by the stored order, and its move callback is onPlaced itself.
    val reorder = rememberRowReorder(keys = order, onMove = onPlaced)
    SectionCard(Modifier.testTag("folder-order")) {
        automatic.forEach { folder ->
            key(folder.id) { FixedFolderRow(folder) }
        }
        // Ids with no stored folder are dropped; for example, order [a, x, b] with no byId entry
        // for x draws only a and b.
        order.mapNotNull(byId::get).forEach { folder ->
            key(folder.id) {
                // A null editedId matches no row, so nothing is marked.
                val edited = folder.id == editedId
                ListRow(
                    folder.title,
                    "folder-order-${folder.id}",
                    null,
                    trailing = if (edited) RowTrailing.Check(checked = true) else RowTrailing.None,
                    tone = if (edited) RowTone.Selected else RowTone.Default,
                    reorder = reorder.row(folder.id),
                )
            }
        }
    }
}

/** One automatic folder in the order: lock icon, never draggable. */
@Composable
private fun FixedFolderRow(folder: RoomFolder) {
    val localizer = LocalLocalizer.current
    // No reorder handle is passed, which keeps the row fixed. Its title comes from FolderName.of
    // rather than the raw title used for stored rows.
    ListRow(
        FolderName.of(folder, localizer),
        "folder-order-${folder.id}",
        null,
        leading = RowLeading.Icon(IconName.LOCK),
    )
}
