/*
 * Builds the confirmation dialog shown before a kick, ban, unban or dismissal is carried out, and
 * reports the user's choice through one boolean callback. keysOf picks the string keys from the
 * action and from whether the group is a channel. MemberConfirm then fills in the member and chat
 * titles. Confirm answers true and cancel answers false.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.MemberAction

/**
 * Confirms a kick, ban, unban or dismissal of a member.
 */
@Composable
internal fun MemberConfirm(
    member: TelegramChatMember,
    action: MemberAction,
    access: TelegramGroupAccess,
    answer: (Boolean) -> Unit,
) {
    val target = member.title
    val group = access.profile.title
    // The "name" and "chat" entries fill placeholders in the title and body texts only; the
    // confirm label is rendered without arguments.
    val args = mapOf("name" to target, "chat" to group)
    val keys = keysOf(action = action, channel = access.isChannel)
    ConfirmDialog(
        DialogText(
            text(keys.title, args),
            keys.body?.let { text(it, args) },
        ),
        DialogAction(
            title = text(keys.confirm),
            testId = "telegram-member-confirm-action",
            onClick = { answer(true) },
            destructive = true,
        ),
        DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "telegram-member-confirm-cancel",
            onClick = { answer(false) },
        ),
    )
}

/**
 * Only Kick changes with the channel flag, using a separate confirm label for channels. Unban and
 * Dismiss pass a null body, so their dialogs get no body text.
 */
private fun keysOf(action: MemberAction, channel: Boolean): ConfirmKeys = when (action) {
    MemberAction.Kick -> ConfirmKeys(
        title = StringKeys.telegramMemberKickTitle,
        body = StringKeys.telegramMemberKickBody,
        confirm = if (channel) StringKeys.telegramMemberKickChannel else StringKeys.telegramMemberKick,
    )

    MemberAction.Ban -> ConfirmKeys(
        title = StringKeys.telegramMemberBanTitle,
        body = StringKeys.telegramMemberBanBody,
        confirm = StringKeys.telegramMemberBan,
    )

    // Unban uses one key for both the dialog title and the confirm button.
    MemberAction.Unban -> ConfirmKeys(
        title = StringKeys.telegramMemberUnban,
        body = null,
        confirm = StringKeys.telegramMemberUnban,
    )

    MemberAction.Dismiss -> ConfirmKeys(
        title = StringKeys.telegramMemberDismissTitle,
        body = null,
        confirm = StringKeys.telegramMemberDismissAdmin,
    )
}
