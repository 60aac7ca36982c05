/*
 * Shows a sheet for reordering the saved, non-automatic folders and saving that order. The folder
 * catalog comes from host.model.folders as lifecycle-aware state. Moves made in the card go into a
 * local draft list of ids, which is checked against the saved ids on each recomposition. Save
 * calls reorder in a coroutine, closes the sheet on success and shows a localized error on
 * failure. A busy flag blocks dismissal while the save runs.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.rules.FolderOrder
import life.lifeos.feature.roomlist.rules.isAutomatic

/** Sheet for reordering the user's saved (non-automatic) folders. */
@Composable
fun FolderOrderSheet(
    host: RegisterHost,
    onDismiss: () -> Unit,
) {
    val catalog by host.model.folders.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Ids in catalog order, used both as the fallback order and as the baseline that decides
    // whether Save is enabled.
    val saved = catalog.folders.filterNot(RoomFolder::isAutomatic).map { it.id }
    // Null until the first move, so the sheet starts from the saved order.
    var draft by remember { mutableStateOf<List<String>?>(null) }
    var busy by remember { mutableStateOf(false) }
    var failure by remember { mutableStateOf<String?>(null) }
    // A draft only survives while it still covers exactly the saved folders.
    val order = draft?.takeIf { it.toSet() == saved.toSet() } ?: saved
    // Dismissal is blocked while busy, so the sheet stays open until reorder finishes.
    LifeOSSheet(
        onDismiss = onDismiss,
        modifier = Modifier.testTag("folder-order-sheet"),
        head = SheetHead(text(StringKeys.nativeFoldersOrder), closeTestId = "folder-order-close"),
        dismissible = !busy,
    ) { control ->
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .formListColumn()
                    .padding(FolderFormPadding),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // With saved [a, b, c] and draft [b, a, c], the card shows [b, a, c]. If folder d then
            // appears, the sets differ and the order falls back to [a, b, c, d], dropping the
            // draft. Each placement builds the new draft from this displayed order, not from
            // saved.
            FolderOrderCard(
                folders = catalog.folders,
                order = order,
                null,
                onPlaced = { id, index -> draft = FolderOrder.placed(order, id, index) },
            )
            // Set only by a failed save, and cleared when the next save starts.
            failure?.let {
                InlineStatus(
                    text = it,
                    modifier = Modifier.testTag("folder-order-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }
        ActionBar(
            primary = ActionBarItem(text(StringKeys.commonSave), "folder-order-save") {
                // Set before launching, so progress shows and any old error disappears at once.
                busy = true
                failure = null
                scope.launch {
                    try {
                        // Sends the ids currently shown. Save is enabled only when they differ
                        // from saved, for example [b, a, c] against [a, b, c].
                        host.model.folders.reorder(order)
                        // Reached only if reorder returned without throwing.
                        control.close()
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling the scope, as when the sheet leaves
                        // composition, is not shown as an error.
                        throw e
                    } catch (e: Exception) {
                        // The localizer is captured outside the coroutine because a composition
                        // local can only be read during composition.
                        failure = localizer.message(e)
                    } finally {
                        // Runs on success, failure and cancellation alike.
                        busy = false
                    }
                }
            },
            enabled = order != saved,
            busy = busy,
        )
    }
}
