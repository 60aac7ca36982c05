/*
 * Renders the sheet where a room's exit is confirmed, either as a leave or a transfer depending on
 * mode. State, busy and failure flows from the exit model drive the content. Every label comes
 * from one SuccessorCopy chosen by mode, archiving and channel type. Candidate rows write the pick
 * back through chooseSuccessor, and the confirm button hands the chosen action to the run
 * callback. While busy, the sheet cannot be dismissed and cancel does nothing.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomExitModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

@Composable
internal fun SuccessorSheet(
    exit: RoomExitModel,
    access: RoomAccess,
    mode: SuccessorMode,
    run: (suspend (RoomExitModel) -> Unit) -> Unit,
) {
    // These three flows are collected with the lifecycle, so the sheet recomposes from the exit
    // model's current pick, progress and last error.
    val state by exit.state.collectAsStateWithLifecycle()
    val busy by exit.details.busy.collectAsStateWithLifecycle()
    val failure by exit.details.failure.collectAsStateWithLifecycle()
    val l = LocalLocalizer.current
    // Only a leave can archive: in Transfer mode this is false even when ownerLeaveArchives is
    // true, so the picker still shows.
    val archives = mode == SuccessorMode.Leave && access.ownerLeaveArchives
    // Every text below except the agent notes and candidate lines comes from this copy, so title,
    // hint and button labels stay consistent for one mode and channel combination.
    val copy = SuccessorCopy.of(mode, archives, access.isChannel)
    val title = copy.title.text()
    val leaving = mode == SuccessorMode.Leave
    // Blocking dismissal while busy keeps the sheet open until the running action settles; a
    // dismissal that is allowed is forwarded to exit.dismiss.
    LifeOSSheet(
        onDismiss = exit::dismiss,
        style = SheetStyle(true),
        head = SheetHead(title),
        dismissible = !busy,
    ) { sheet ->
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            InfoNote(text = copy.hint.text())
            // Rooms with an agent get an extra note, unless the leave archives the room.
            if (access.room.hasAgent && !archives) {
                InfoNote(
                    text = (if (leaving) {
                        StringKeys.conversationLeaveGroupAgentHint
                    } else {
                        StringKeys.nativeRoomDetailsTransferAgentHint
                    }).text(),
                )
            }
            // An archiving leave names no successor, so the picker is skipped.
            if (!archives) {
                SectionCard(title = copy.successorLabel.text()) {
                    // A row is selected when its id equals state.successorId, and a tap writes
                    // that id back. After recomposition, the highlight moves to the tapped member.
                    access.successorCandidates.forEach { member ->
                        SelectionRow(
                            title = member.displayName,
                            subtitle = l.handleLine(member.handle),
                            selected = state.successorId == member.id,
                            onClick = { exit.chooseSuccessor(member.id) },
                            avatar = PersonAvatar.content(member.id, member.displayName, member.avatarRevision),
                            testId = "successor-picker-option",
                        )
                    }
                }
            }
            // A null failure shows nothing; otherwise the error is turned into localized text and
            // shown below the picker.
            failure?.let { InlineStatus(text = l.message(it), tone = InlineStatusTone.Error) }
        }
        // While busy, the primary button shows the pending label instead of the title, and cancel
        // ignores taps. Test ids differ between leave and transfer so each flow can be targeted
        // separately.
        ActionBar(
            primary = ActionBarItem(
                title = if (busy) copy.pending.text() else title,
                testId = if (leaving) "group-owner-leave-confirm" else "group-transfer-confirm",
                onClick = { run { if (leaving) leaveOwned() else transfer() } },
            ),
            secondary = ActionBarItem(
                title = copy.cancel.text(),
                testId = if (leaving) "group-owner-leave-cancel" else "group-transfer-cancel",
                onClick = { if (!busy) sheet.close() },
            ),
            busy = busy,
            // An archiving leave names no one, so the button is never gated on a pick.
            enabled = archives || state.successorId != null,
        )
    }
}
