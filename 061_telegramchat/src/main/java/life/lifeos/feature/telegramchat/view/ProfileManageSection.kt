/*
 * Builds the profile's group or channel management card from the flags that TelegramGroupAccess
 * derives from the profile. Each navigation row gets its click handler from a shared factory that
 * yields null while busy, and ManageRow turns null into a disabled row. The delete-for-all row
 * only sets the local deleting flag. That flag shows DeleteForAllConfirm, whose confirm action
 * clears the flag and then calls manage.deleteForAll.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.navigation.TelegramGroupScreen
import life.lifeos.core.strings.StringKeys

/**
 * Telegram group/channel management entries of the profile: Members (Subscribers for a
 * channel), Administrators, Invites, Posting Permissions, Edit, and the destructive
 * "Delete group/channel for all". Each manage row opens the corresponding
 * [TelegramGroupScreen] through [ProfileManage.open]; the delete-for-all is confirm-gated.
 *
 * Gated by [TelegramGroupAccess]. Renders nothing when no manage entry is visible.
 * While [busy], the rows are disabled.
 */
@Composable
fun ProfileManageSection(
    profile: TelegramChatProfile,
    busy: Boolean,
    manage: ProfileManage,
) {
    // Rebuilt from profile on every recomposition, so row visibility follows the current profile.
    val access = TelegramGroupAccess(profile)
    // Remembered ahead of the early return, so the flag keeps its slot even while the card renders
    // nothing.
    var deleting by remember { mutableStateOf(false) }
    // showsMembers is one of the five checked flags and gates both the Members and Admins rows.
    if (
        !access.showsMembers && !access.showsInvites && !access.showsEdit &&
        !access.showsPermissions && !access.showsDeleteForAll
    ) return

    // A factory, not a handler. For a screen it returns null while busy, which ManageRow shows as
    // disabled. Otherwise it returns a lambda calling manage.open with that screen. It is keyed on
    // manage and busy, so toggling busy rebuilds it and re-enables or disables every row.
    val open = remember(manage, busy) { { s: TelegramGroupScreen -> if (busy) null else ({ manage.open(s) }) } }
    SectionCard(Modifier.padding(horizontal = Spacing.step4)) {
        // The Admins row has no flag of its own and appears exactly when Members does.
        if (access.showsMembers) {
            // The subtitle appears only when profile.members is non-null; for example, 42 members
            // passes "count" to 42 in the format map.
            ManageRow(
                title = text(if (access.isChannel) StringKeys.telegramManageSubscribers else StringKeys.telegramManageMembers),
                testId = "telegram-profile-members",
                icon = IconName.USERS,
                onClick = open(TelegramGroupScreen.Members),
                sub = profile.members?.let { text(StringKeys.telegramChatProfileMembers, mapOf("count" to it)) },
            )
            ManageRow(
                title = text(StringKeys.telegramManageAdmins),
                testId = "telegram-profile-admins",
                icon = IconName.SHIELD,
                onClick = open(TelegramGroupScreen.Admins),
            )
        }
        if (access.showsInvites) {
            ManageRow(
                title = text(StringKeys.telegramManageInvites),
                testId = "telegram-profile-invites",
                icon = IconName.LINK,
                onClick = open(TelegramGroupScreen.Invites),
            )
        }
        if (access.showsPermissions) {
            ManageRow(
                title = text(StringKeys.telegramManagePermissions),
                testId = "telegram-profile-permissions",
                icon = IconName.KEY,
                onClick = open(TelegramGroupScreen.Permissions),
            )
        }
        if (access.showsEdit) {
            ManageRow(
                title = text(StringKeys.telegramManageEdit),
                testId = "telegram-profile-edit",
                icon = IconName.PENCIL,
                onClick = open(TelegramGroupScreen.Edit),
            )
        }
        // This row bypasses the open factory: its click only raises the confirm flag, and busy
        // disables it through enabled = !busy.
        if (access.showsDeleteForAll) {
            ListRow(
                title = text(if (access.isChannel) StringKeys.telegramManageDeleteChannel else StringKeys.telegramManageDeleteGroup),
                testId = "telegram-profile-delete-for-all",
                onClick = remember { { deleting = true } },
                leading = RowLeading.Icon(IconName.TRASH),
                tone = RowTone.Danger,
                enabled = !busy,
            )
        }
    }

    // Rendered outside the card, so the dialog stays up for as long as deleting is true.
    if (deleting) {
        // Used by both the cancel action and the confirm action, so either one closes the dialog.
        val dismiss = remember { { deleting = false } }
        DeleteForAllConfirm(
            profile = profile,
            channel = access.isChannel,
            dismiss = dismiss,
            confirm = remember(manage) { { manage.deleteForAll() } },
        )
    }
}

/** A labelled manage row with a trailing chevron; disabled when [onClick] is null. */
@Composable
private fun ManageRow(
    title: String,
    testId: String,
    icon: IconName,
    onClick: (() -> Unit)?,
    sub: String? = null,
) {
    // ListRow takes a non-null click, so a null onClick is swapped for a remembered no-op, and
    // enabled = false keeps the row inert.
    ListRow(
        title = title,
        testId = testId,
        onClick = onClick ?: remember { {} },
        sub = sub,
        leading = RowLeading.Icon(icon),
        trailing = RowTrailing.Chevron,
        enabled = onClick != null,
    )
}

/** Confirm the destructive delete-for-all; confirming dismisses the dialog first. */
@Composable
private fun DeleteForAllConfirm(
    profile: TelegramChatProfile,
    channel: Boolean,
    dismiss: () -> Unit,
    confirm: () -> Unit,
) {
    // The profile title fills the "name" placeholder of the dialog title.
    val name = profile.title
    // The confirm lambda calls dismiss before confirm, so the flag is cleared before deleteForAll
    // runs. Neither action here checks busy.
    ConfirmDialog(
        text = DialogText(
            title = text(if (channel) StringKeys.telegramManageDeleteChannelTitle else StringKeys.telegramManageDeleteGroupTitle, mapOf("name" to name)),
            message = text(if (channel) StringKeys.telegramManageDeleteChannelBody else StringKeys.telegramManageDeleteGroupBody),
        ),
        confirm = DialogAction(
            title = text(if (channel) StringKeys.telegramManageDeleteChannel else StringKeys.telegramManageDeleteGroup),
            testId = "telegram-profile-confirm-action",
            onClick = remember(dismiss, confirm) { { dismiss(); confirm() } },
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "telegram-profile-confirm-cancel",
            onClick = dismiss,
        ),
    )
}
