package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.Departure
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.PinOrder

/**
 * The bar shown while rooms are selected: the selection count and the bulk
 * actions over the chosen rooms. What each button acts on is decided by
 * [SelectionPlan]; this file only performs it.
 */
@Composable
fun RoomSelectionBar(
    host: RegisterHost,
    chosen: Set<String>,
) {
    // Collecting with lifecycle awareness recomposes the bar whenever the room catalog changes
    // while it is shown, so the plan below always reflects the current rooms.
    val catalog by host.model.context.catalog.rooms
        .collectAsStateWithLifecycle()
    val mutes by host.model.mutes.now.collectAsStateWithLifecycle()

    // Only rooms still present in the catalog reach the plan; chosen ids with no matching room are
    // dropped, and the catalog's order is kept.
    val selected = catalog.filter { it.id in chosen }
    // The plan is rebuilt on every recomposition, so button visibility and labels follow the
    // latest catalog and selection.
    val plan = SelectionPlan(selected, host.model.context.agentIntegrations)
    val summary = text(StringKeys.messengerSelectionBarLabel)

    // System back leaves selection mode the same way the close button does.
    BackHandler(onBack = host.model.selection::exit)
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Palette.surface)
                .padding(horizontal = Spacing.step2, vertical = Spacing.step2)
                .semantics { paneTitle = summary }
                .testTag("room-selection-bar"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.messengerSelectionDone),
            testId = "room-selection-exit",
            onClick = host.model.selection::exit,
        )
        LifeOSText(
            text = text(StringKeys.messengerSelectionCount, mapOf("count" to chosen.size)),
            style = TextStyle.Body,
            color = Palette.ink,
            modifier = Modifier.weight(1f).testTag("room-selection-count"),
        )
        // The current mute map is reduced to one flag, which picks both the bell icon and what the
        // sound button does.
        SelectionButtons(host, plan, muted = plan.allMuted(mutes))
    }
}

@Composable
private fun SelectionButtons(
    host: RegisterHost,
    plan: SelectionPlan,
    muted: Boolean,
) {
    val model = host.model

    // Archiving is offered only when the plan has archivable rooms. Selection is exited before the
    // rooms depart, and each room is paired with the archive departure in one call together with
    // the notice string key.
    if (plan.archivable.isNotEmpty()) {
        IconButton(
            icon = IconName.INBOX,
            label = text(StringKeys.messengerSelectionArchive),
            testId = "room-selection-archive",
            onClick = {
                model.selection.exit()
                model.actions.departAll(
                    rooms = plan.archivable.map { it to Departure.Archive },
                    notice = StringKeys.messengerUndoChatsArchived,
                )
            },
        )
    }

    // Mark-read is always offered and applies to every room in the plan, not just a filtered
    // subset.
    IconButton(
        icon = IconName.CHECKS,
        label = text(StringKeys.messengerSelectionRead),
        testId = "room-selection-read",
        onClick = { host.runSelectionAction { plan.rooms.forEach { model.markRead(it) } } },
    )

    if (plan.pinnable.isNotEmpty()) {
        // One button serves both directions: when the plan says it unpins, the same button and
        // icon carry the unpin label.
        val label = if (plan.unpins) StringKeys.messengerSelectionUnpin else StringKeys.messengerSelectionPin
        IconButton(
            icon = IconName.PIN,
            label = text(label),
            testId = "room-selection-pin",
            onClick = { host.runSelectionAction { pin(host, plan) } },
        )
    }

    // When the selection counts as muted, the button unmutes each room at once. Otherwise it opens
    // the mute sheet with the rooms and then exits selection, so the length is chosen on the
    // sheet.
    IconButton(
        icon = if (muted) IconName.BELL else IconName.BELL_OFF,
        label = text(StringKeys.messengerSelectionSound),
        testId = "room-selection-sound",
        onClick = {
            if (muted) {
                host.runSelectionAction { plan.rooms.forEach { model.preferences.unmute(it) } }
            } else {
                host.sheets.mute(plan.rooms)
                model.selection.exit()
            }
        },
    )

    IconButton(
        icon = IconName.FOLDER_PLUS,
        label = text(StringKeys.messengerSelectionFolder),
        testId = "room-selection-folder",
        onClick = {
            host.sheets.place(plan.rooms)
            model.selection.exit()
        },
    )

    // Delete stays visible even with nothing deletable if owned rooms were skipped. It only hands
    // all selected rooms to the sheet and does not exit selection itself.
    if (plan.deletable.isNotEmpty() || plan.skippedOwned > 0) {
        IconButton(
            icon = IconName.TRASH,
            label = text(StringKeys.messengerSelectionDelete),
            testId = "room-selection-delete",
            onClick = { host.sheets.deletingMany = plan.rooms },
        )
    }
}

/** Unpins every pinnable room, or pins the rooms the plan allows given how many are pinned now. */
private suspend fun pin(host: RegisterHost, plan: SelectionPlan) {
    val preferences = host.model.preferences
    if (plan.unpins) {
        plan.pinnable.forEach { preferences.pin(it, pinned = false) }
    } else {
        // The pinned count covers the whole catalog, read at click time, not just the selection,
        // so the plan can limit new pins against rooms already pinned elsewhere.
        val current = host.model.context.catalog.rooms.value.count(PinOrder::pinMarked)
        plan.toPin(current).forEach { preferences.pin(it, pinned = true) }
    }
}

/**
 * Selection is exited synchronously before the action is launched in the host scope. The action
 * still runs on the plan captured at click time, after the bar has gone.
 */
private fun RegisterHost.runSelectionAction(action: suspend () -> Unit) {
    model.selection.exit()
    scope.launch { action() }
}
