/*
 * Asks for confirmation before an organization member is removed. The question names the member, a
 * second text explains the removal, and the two actions carry test tags and call the given
 * callbacks.
 */
package life.lifeos.feature.organizations.member

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The member's name fills the "name" placeholder in the question text.
 */
@Composable
fun RemoveMemberDialog(name: String, confirm: () -> Unit, cancel: () -> Unit) = ConfirmDialog(
    DialogText(
        text(StringKeys.nativeOrganizationsRemoveMemberQuestion, mapOf("name" to name)),
        text(StringKeys.nativeOrganizationsMemberRemoveText)
    ),
    DialogAction(text(StringKeys.administrationMembersRemove), "settings-member-remove-confirm", confirm, true),
    DialogAction(text(StringKeys.commonCancel), "settings-member-remove-cancel", cancel)
)
