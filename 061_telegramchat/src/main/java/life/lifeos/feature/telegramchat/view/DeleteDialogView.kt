/*
 * Builds a confirm dialog from a delete request, the open chat and the three command callbacks.
 * The request supplies the hint, the title's count and the option's checked state, and the chat
 * picks the option's label. The commands are passed straight through as the click and toggle
 * handlers.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.DeleteReach
import life.lifeos.feature.telegramchat.model.DeleteRequest

/**
 * The delete-confirm dialog for the open chat. The hint follows the request's reach, and the
 * "for everyone" option is offered only when the reach is [DeleteReach.Choice].
 */
@Composable
internal fun DeleteDialogView(
    request: DeleteRequest,
    chat: DeleteTarget,
    commands: DeleteCommands,
) {
    // This is an exhaustive when over DeleteReach, so adding a reach value fails compilation here
    // until it is given a hint.
    val hint = when (request.reach) {
        DeleteReach.Oneself -> StringKeys.telegramChatDeleteSelfHint
        DeleteReach.Everyone -> StringKeys.telegramChatDeleteEveryoneHint
        DeleteReach.Choice -> StringKeys.telegramChatDeleteChoiceHint
    }
    // The title receives the number of selected ids as "count", so three selected messages pass
    // count 3. The confirm button is marked destructive.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.telegramChatDeleteTitle, mapOf("count" to request.ids.size)),
            message = text(hint),
        ),
        confirm = DialogAction(
            title = text(StringKeys.telegramChatDeleteConfirm),
            testId = "telegram-delete-confirm",
            onClick = commands.confirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "telegram-delete-cancel",
            onClick = commands.cancel,
        ),
        option = DialogOption(
            title = text(
                if (chat.group) {
                    // Group and supergroup chats get this label and every other kind gets the one
                    // below. Both are filled with the chat title as "name".
                    StringKeys.telegramChatDeleteAlsoForAll
                } else {
                    StringKeys.telegramChatDeleteAlsoFor
                },
                mapOf("name" to chat.title),
            ),
            checked = request.everyone,
            testId = "telegram-delete-everyone",
            onCheckedChange = commands.everyone,
            icon = IconName.USERS,
        ).takeIf { request.reach == DeleteReach.Choice },
        modifier = Modifier.testTag("telegram-delete-dialog"),
    )
}
