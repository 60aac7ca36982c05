package life.lifeos.feature.organizations.organization

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.rules.PersonalTenantLink

/**
 * Links the personal tenant to an organization. A switch proposes the link
 * (`link(true)`); a detach takes effect immediately, so it stays behind a
 * confirmation.
 */
@Composable
fun AccountLinkCard(
    model: OrganizationModel,
    state: OrganizationModel.State,
    context: OrganizationContext,
) {
    // Coroutines launched here are cancelled when the card leaves composition, so a pending link
    // or detach call stops with it.
    val scope = rememberCoroutineScope()
    val title = text(StringKeys.administrationOrganizationsAttach)

    CardGroup {
        if (context.link == PersonalTenantLink.AttachedElsewhere) {
            // While attached elsewhere the row carries no switch; it only names
            // the organization that holds the link, when known.
            val sub = context.linkedElsewhere?.let {
                text(StringKeys.nativeOrganizationsLinkElsewhere, mapOf("organization" to it))
            }
            // Both branches use the same tag, so the row can be found whichever link state it is
            // in.
            ListRow(title, "settings-organization-link", null, sub = sub)
        } else {
            // The switch is on only for Attached; any other state shows it off.
            val attached = context.link == PersonalTenantLink.Attached
            // Turning on proposes the link at once; turning off detaches,
            // so it waits for a confirmation.
            val toggle: (Boolean) -> Unit = { linked ->
                if (linked) scope.launch { model.link(true) } else model.confirmDetach(true)
            }
            ListRow(
                title,
                "settings-organization-link",
                null,
                trailing = RowTrailing.Switch(attached, toggle),
                // Disabled between calls, so a toggle can't spawn a second call.
                enabled = !state.linking,
            )
        }
    }
    // The hint sits outside the card and is shown in every link state.
    ListParagraph(linkHint(context), modifier = Modifier.testTag("settings-organization-hint"))
    state.linkFailure?.let { message ->
        InlineStatus(
            text = message,
            modifier = Modifier.padding(horizontal = Spacing.step4).testTag("settings-organizations-error"),
            tone = InlineStatusTone.Error,
        )
    }

    if (state.confirmingDetach) {
        // The dialog stays up for as long as confirmingDetach is true; cancel clears it, while
        // confirm only launches the detach call.
        DetachDialog(
            organization = context.organization.name,
            confirm = { scope.launch { model.link(false) } },
            cancel = { model.confirmDetach(false) },
        )
    }

    // This is keyed to the same linkFailure as the inline status, so the error haptic accompanies
    // the message shown above.
    HapticWhenPresent(Haptic.Error, state.linkFailure)
}

/** The footer hint: the plain one unless the personal tenant is attached
 *  elsewhere, naming the other organization when it is known. */
@Composable
private fun linkHint(context: OrganizationContext): String {
    if (context.link != PersonalTenantLink.AttachedElsewhere) {
        return text(StringKeys.nativeOrganizationsLinkHint)
    }
    // With no known name, this falls back to the generic attached-elsewhere text instead of
    // filling the placeholder with null.
    val partner = context.linkedElsewhere
        ?: return text(StringKeys.administrationOrganizationsAttachedElsewhere)
    return text(StringKeys.nativeOrganizationsLinkElsewhereHint, mapOf("organization" to partner))
}

@Composable
private fun DetachDialog(
    organization: String,
    confirm: () -> Unit,
    cancel: () -> Unit,
) {
    // The confirm action is marked destructive because detaching takes effect immediately.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.administrationOrganizationsDetach),
            message = text(StringKeys.nativeOrganizationsDetachQuestion, mapOf("organization" to organization)),
        ),
        confirm = DialogAction(
            title = text(StringKeys.administrationOrganizationsDetach),
            testId = "settings-organization-detach-confirm",
            onClick = confirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "settings-organization-detach-cancel",
            onClick = cancel,
        ),
    )
}
