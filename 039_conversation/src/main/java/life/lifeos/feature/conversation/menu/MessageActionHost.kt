package life.lifeos.feature.conversation.menu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.collections.mapOf
import kotlin.to
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.people.PersonBlockDialog
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.DeleteReach
import life.lifeos.feature.conversation.message.FullTextSheet
import life.lifeos.feature.conversation.message.ForwardSheet
import life.lifeos.feature.conversation.message.ReadersSheet
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.TelegramSendSheet
import life.lifeos.feature.conversation.model.DeleteRequest
import life.lifeos.feature.conversation.model.MessageActions

/** The message-action OVERLAYS + every dialog + sheet, for the action [surroundings]. */
@Composable
internal fun MessageActionHost(surroundings: RowSurroundings) {
    val actions = surroundings.actions
    // Collection pauses while the lifecycle is below STARTED.
    val state by actions.state.collectAsStateWithLifecycle()
    val target = state.menuTarget
    // The last target stays present for the close fade (a closing overlay does not vanish at once).
    var shown by remember { mutableStateOf<RoomMessage?>(null) }
    // Only a non-null target is written, so `shown` is never cleared and keeps the last opened
    // message after the menu closes.
    if (target != null) shown = target
    val haptic = rememberHaptic()
    // Keyed on the message id, so the haptic fires once per opened message and not on
    // recompositions or updates to the same message. Closing sets the key to null without firing.
    // Reopening the same message goes from id to null and back to id, so it fires again.
    LaunchedEffect(target?.id) { if (target != null) haptic(Haptic.Impact) }

    // Back closes the menu; disabled while no menu is open.
    BackHandler(target != null) { actions.closeMenu() }
    // Visibility follows `target`; the content reads `shown`, so the overlay fades out instead of vanishing.
    AnimatedVisibility(
        visible = target != null,
        enter = fadeIn(Motion.ease()),
        exit = fadeOut(Motion.ease()),
    ) {
        // `shown` keeps the closed target alive through the fade.
        shown?.let { MessageOverlay(it, surroundings) }
    }

    // The unsent-draft overlay.
    UnsentOverlay(surroundings)

    // An empty forwarding list means nothing is being forwarded, so the sheet is left out of
    // composition entirely.
    if (state.forwarding.isNotEmpty()) ForwardSheet(actions, state.forwarding)
    TelegramSendSheet(actions.telegramSend)
    // Dismissing passes null, which clears `readersOf` and removes the sheet.
    state.readersOf?.let { ReadersSheet(roomId = actions.roomId, message = it, onDismiss = { actions.showReaders(null) }) }
    // Dismissing passes null to clear `fullTextOf`, the same way the readers sheet is closed.
    state.fullTextOf?.let { FullTextSheet(message = it, onDismiss = { actions.showFullText(null) }) }
    // The report dialog, a separate flow from the delete-confirm dialog below.
    MessageReportSheet(actions.report, actions.blocking)

    // The shared block-confirm dialog, driven by the block handle.
    PersonBlockDialog(flow = actions.blocking)

    state.deleting?.let { request ->
        // The for-everyone toggle is hidden when the deletion can only reach this user.
        val question = deleteText(request)
        // The option is null when the reach is OnlyForMe, so the dialog shows no toggle.
        // `request.forEveryone` is still passed through to the copy.
        ConfirmDialog(
            text = question,
            confirm = DialogAction(
                title = text(StringKeys.conversationMessageDeleteConfirm),
                testId = "message-delete-confirm",
                onClick = actions::confirmDelete,
                destructive = true,
            ),
            cancel = DialogAction(
                title = text(StringKeys.conversationMessageDeleteCancel),
                testId = "message-delete-cancel",
                onClick = actions::cancelDelete,
            ),
            option = DialogOption(
                title = text(StringKeys.conversationMessageDeleteForEveryone),
                checked = request.forEveryone,
                testId = "message-delete-for-everyone",
                onCheckedChange = actions::deleteForEveryone,
                icon = IconName.USERS,
            ).takeUnless { request.reach == DeleteReach.OnlyForMe },
            modifier = Modifier.testTag("message-delete-dialog"),
        )
    }
}

/** The delete-confirm copy for [request]: one message vs a batch (titled with the selection count), each
 *  with a hint for deleting for everyone or only for me. */
@Composable
private fun deleteText(request: DeleteRequest): DialogText = if (request.isBatch) {
    // The count placeholder comes from the batch size. For example, three selected messages fill
    // "count" with 3.
    DialogText(
        title = text(StringKeys.conversationMessageDeleteTitleMany, mapOf("count" to request.messages.size)),
        message = text(
            if (request.forEveryone) StringKeys.conversationMessageDeleteHintMany
            else StringKeys.conversationMessageDeleteHintManyForMe,
        ),
    )
} else {
    // A single message has no count in its title, only the for-everyone or for-me hint.
    DialogText(
        title = text(StringKeys.conversationMessageDeleteTitle),
        message = text(
            if (request.forEveryone) StringKeys.conversationMessageDeleteHint
            else StringKeys.conversationMessageDeleteHintForMe,
        ),
    )
}
