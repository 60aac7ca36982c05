/*
 * Shows the confirmation step for leaving or deleting a room, drawn over the room info screen.
 * RoomExitScreen maps the question and whether the room is a channel to string keys and test ids.
 * It then sends the confirm press to a RoomExitModel built from the shared RoomDetailsModel.
 * OwnerLeaveScreen opens the LeaveOwned confirmation on that model and shows the successor sheet
 * only while the model's state reports it.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomExitModel
import life.lifeos.feature.roomdetails.rules.RoomAccess
import life.lifeos.feature.roomdetails.rules.RoomExitQuestion

/**
 * Every question except Leave uses the delete ids, LeaveOwned included.
 */
private val DELETE_IDS = ExitTestIds(confirm = "group-delete-confirm", cancel = "group-delete-cancel")
private val LEAVE_IDS = ExitTestIds(confirm = "room-leave-confirm", cancel = "room-leave-stay")

private fun RoomExitQuestion.texts(channel: Boolean): ExitTexts = when (this) {
    RoomExitQuestion.DeleteGroup,
    RoomExitQuestion.DeleteChannel,
    RoomExitQuestion.DeleteQuickChat,
    RoomExitQuestion.LeaveOwned -> deleteTexts()
    // Leave passes no consequence, so the dialog shows only the question. Channels and rooms share
    // the same confirm key.
    RoomExitQuestion.Leave -> if (channel) {
        ExitTexts(
            StringKeys.conversationLeaveChannelQuestion,
            null,
            StringKeys.conversationLeaveRoomConfirm,
            StringKeys.conversationLeaveChannelPending,
            StringKeys.conversationLeaveChannelCancel,
        )
    } else {
        ExitTexts(
            StringKeys.conversationLeaveRoomQuestion,
            null,
            StringKeys.conversationLeaveRoomConfirm,
            StringKeys.conversationLeaveRoomPending,
            StringKeys.conversationLeaveRoomStay,
        )
    }
}

/** Question and consequence depend on the room kind; the buttons are shared by all delete variants. */
private fun RoomExitQuestion.deleteTexts(): ExitTexts {
    // The else branch covers DeleteGroup and LeaveOwned, so LeaveOwned gets the group wording.
    val (question, consequence) = when (this) {
        RoomExitQuestion.DeleteChannel ->
            StringKeys.conversationDeleteChannelQuestion to StringKeys.conversationDeleteChannelConsequence
        RoomExitQuestion.DeleteQuickChat ->
            StringKeys.conversationDeleteLifeosChatQuestion to StringKeys.conversationDeleteLifeosChatConsequence
        else ->
            StringKeys.conversationDeleteGroupQuestion to StringKeys.conversationDeleteGroupConsequence
    }
    return ExitTexts(
        question,
        consequence,
        StringKeys.conversationDeleteGroupConfirm,
        StringKeys.conversationDeleteGroupPending,
        StringKeys.conversationDeleteGroupCancel,
    )
}

/** Destructive exit confirmation: leave as a member or delete the room. */
@Composable
fun RoomExitScreen(model: RoomDetailsModel, question: RoomExitQuestion, access: RoomAccess) {
    // Keyed on model, so recompositions reuse one RoomExitModel until a different model is passed.
    val exit = remember(model) { RoomExitModel(model) }
    // Busy state drives both the pending label and the busy flag on the confirm action.
    val busy by model.busy.collectAsStateWithLifecycle()
    val texts = question.texts(access.isChannel)
    val ids = if (question == RoomExitQuestion.Leave) LEAVE_IDS else DELETE_IDS
    RoomInfoScreen(model, access)
    // Confirm calls leaveAsMember only for Leave; every delete question calls deleteGroup. Cancel
    // calls model.services.back.
    ConfirmDialog(
        text = DialogText(text(texts.question), texts.consequence?.let { text(it) }),
        confirm = DialogAction(
            title = text(if (busy) texts.pending else texts.confirm),
            testId = ids.confirm,
            destructive = true,
            busy = busy,
            onClick = {
                if (question == RoomExitQuestion.Leave) exit.leaveAsMember() else exit.deleteGroup()
            },
        ),
        cancel = DialogAction(text(texts.cancel), ids.cancel, onClick = model.services::back),
        modifier = Modifier.testTag("room-exit-dialog"),
    )
}

/** Owner leave: forced successor picker. */
@Composable
fun OwnerLeaveScreen(model: RoomDetailsModel, access: RoomAccess) {
    val exit = remember(model) { RoomExitModel(model) }
    val state by exit.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on exit, so open runs once for each RoomExitModel instance rather than on each
    // recomposition.
    LaunchedEffect(exit) { exit.open(RoomExitModel.Confirmation.LeaveOwned) }
    RoomInfoScreen(model, access)
    // The sheet stays hidden until the state reports LeaveOwned.
    if (state.confirming == RoomExitModel.Confirmation.LeaveOwned) {
        // Each sheet action runs in the composition's coroutine scope. It is cancelled if this
        // screen leaves composition.
        SuccessorSheet(exit, access, SuccessorMode.Leave, run = { action -> scope.launch { action(exit) } })
    }
}
