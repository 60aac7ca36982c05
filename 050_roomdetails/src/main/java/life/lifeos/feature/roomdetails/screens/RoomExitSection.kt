/*
 * Renders the exit controls of a room details screen and the confirmation each one opens.
 * RoomExitSection reads which rows apply from a RoomAccess snapshot. Each row records a pending
 * confirmation on a RoomExitModel, and the section then shows the dialog or sheet that matches
 * that model's state. Confirm handlers close the confirmation first, then start the chosen suspend
 * action through a shared run lambda on the composition's coroutine scope. Every row is disabled
 * while the details model reports busy.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomExitModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The End section: leave-as-member / owner-leave / delete rows, each opening a confirmation
 * tracked by the exit model, which then runs the chosen action. Visible only when the access
 * snapshot says an exit is allowed.
 */
@Composable
internal fun RoomExitSection(model: RoomDetailsModel, access: RoomAccess) {
    // These four flags are the same ones the rows below check, so the section returns before
    // creating any state exactly when it would have no rows.
    if (!access.canLeaveAsMember && !access.canDelete && !access.ownsRoom && !access.deletesQuickChat) return
    // Keyed on model, so a different details model gets a fresh exit model with no leftover
    // confirmation.
    val exit = remember(model) { RoomExitModel(model) }
    val state by exit.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Actions are launched on a scope tied to this composition, so they are cancelled if the
    // section leaves composition. Remembering the lambda keeps one instance for the dialogs while
    // scope and exit stay the same.
    val run: (suspend RoomExitModel.() -> Unit) -> Unit = remember(scope, exit) {
        { action -> scope.launch { action(exit) } }
    }
    // Wrapping the rows in a composable lambda lets the same content go into either container
    // below.
    val rows = @Composable {
        if (access.canLeaveAsMember) {
            ExitRow(
                icon = IconName.LOGOUT,
                title = text(StringKeys.conversationGroupSuccessorsLeaveConversation),
                testId = "room-leave-open",
                enabled = !busy,
            ) { exit.open(RoomExitModel.Confirmation.Leave) }
        }
        // Each condition is checked on its own, so several rows can appear together when more than
        // one flag is set.
        if (access.ownsRoom) {
            ExitRow(
                icon = IconName.LOGOUT,
                title = text(SuccessorCopy.leaveTitle(access)),
                testId = "group-owner-leave-open",
                enabled = !busy,
            ) { exit.open(RoomExitModel.Confirmation.LeaveOwned) }
        }
        if (access.canDelete || access.deletesQuickChat) {
            ExitRow(
                icon = IconName.TRASH,
                title = text(deleteTitle(access)),
                testId = "group-delete-open",
                enabled = !busy,
            ) { exit.open(RoomExitModel.Confirmation.Delete) }
        }
    }
    // Groups use a list layout and every other room uses a card, while the rows themselves stay
    // identical.
    if (access.isGroup) SectionList { rows() } else SectionCard { rows() }
    when (state.confirming) {
        RoomExitModel.Confirmation.Leave -> LeaveDialog(exit, access.isChannel, run)
        RoomExitModel.Confirmation.Delete -> DeleteDialog(exit, DeleteCopy.of(access), run)
        RoomExitModel.Confirmation.LeaveOwned -> SuccessorSheet(exit, access, SuccessorMode.Leave, run)
        // No row in this section opens Transfer, and null means nothing is pending, so both cases
        // draw nothing here.
        RoomExitModel.Confirmation.Transfer, null -> {}
    }
}

@Composable
private fun ExitRow(icon: IconName, title: String, testId: String, enabled: Boolean, onClick: () -> Unit) {
    // Every exit row is marked destructive, whether it leaves or deletes.
    MenuRow(
        title = title,
        testId = testId,
        onClick = onClick,
        icon = icon,
        destructive = true,
        enabled = enabled,
    )
}

/** The leave confirmation: the question, its region label, a destructive confirm and a stay/cancel action. */
@Composable
private fun LeaveDialog(exit: RoomExitModel, channel: Boolean, run: (suspend RoomExitModel.() -> Unit) -> Unit) {
    ConfirmDialog(
        text = DialogText(
            message = text(
                if (channel) StringKeys.conversationLeaveChannelQuestion else StringKeys.conversationLeaveRoomQuestion,
            ),
            paneTitle = text(
                if (channel) StringKeys.conversationLeaveChannelRegionLabel else StringKeys.conversationLeaveRoomRegionLabel,
            ),
        ),
        confirm = DialogAction(
            title = text(StringKeys.conversationLeaveRoomConfirm),
            testId = "room-leave-confirm",
            onClick = { exit.dismiss(); run { leaveAsMember() } },
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(
                if (channel) StringKeys.conversationLeaveChannelCancel else StringKeys.conversationLeaveRoomStay,
            ),
            testId = "room-leave-stay",
            onClick = exit::dismiss,
        ),
    )
}

/**
 * Order matters here: a room that is both a quick chat and a channel gets the quick chat label,
 * because that branch is checked first.
 */
private fun deleteTitle(access: RoomAccess) = when {
    access.deletesQuickChat -> StringKeys.conversationGroupMenuDeleteLifeosChat
    access.isChannel -> StringKeys.conversationGroupMenuDeleteChannel
    else -> StringKeys.conversationDeleteGroupOpen
}

/** The delete confirmation: question + consequence with a destructive confirm. */
@Composable
private fun DeleteDialog(exit: RoomExitModel, copy: DeleteCopy, run: (suspend RoomExitModel.() -> Unit) -> Unit) {
    ConfirmDialog(
        text = DialogText(title = text(copy.question), message = text(copy.consequence)),
        confirm = DialogAction(
            title = text(StringKeys.conversationDeleteGroupConfirm),
            testId = "group-delete-confirm",
            onClick = { exit.dismiss(); run { deleteGroup() } },
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.conversationDeleteGroupCancel),
            testId = "group-delete-cancel",
            onClick = exit::dismiss,
        ),
    )
}
