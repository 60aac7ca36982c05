/*
 * Shows up to three overlays for one tenant card, each driven by a flag in state collected from
 * the card's model: the quota reset sheet, a deactivation dialog and a removal dialog. Confirm
 * buttons launch work on the card handle's coroutine scope, while cancel buttons call the
 * decommission object's dismiss methods directly. Both dialogs get their title and body from
 * dialogText, which fills localized templates with the tenant's details.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/** The quota reset sheet and the deactivation and removal confirmations of one tenant card. */
@Composable
internal fun TenantConfirmations(tenant: ManagedTenant, handle: TenantCardHandle) {
    val model = handle.model
    val decommission = model.decommission
    // Collected with lifecycle awareness, so updates stop reaching this composable while the
    // lifecycle is below the started state.
    val decommissionState by decommission.state.collectAsStateWithLifecycle()
    val resetState by model.quotaReset.collectAsStateWithLifecycle()
    val scope = handle.scope
    if (resetState.open) {
        QuotaResetSheet(tenant, handle.quotaReset, scope)
    }
    // This check and the removal check are independent, so both dialogs compose together if both
    // flags are set.
    if (decommissionState.confirmingDeactivation) {
        val dialogText = dialogText(
            tenant,
            StringKeys.administrationTenantsConfirmTitle,
            StringKeys.administrationTenantsConfirmBody
        )
        val confirmLabel = text(StringKeys.administrationTenantsDeactivate)
        // Including the tenant id keeps tags unique across cards, for example id 42 gives
        // settings-tenant-deactivate-42.
        val confirmTag = "settings-tenant-deactivate-${tenant.id}"
        // Remembered with scope and decommission as keys, so the click lambda is rebuilt only when
        // one of them changes. The launch lets setActive(false) run in a coroutine instead of
        // inside the click handler.
        val deactivate: () -> Unit = remember(scope, decommission) {
            { scope.launch { decommission.setActive(active = false) } }
        }
        val confirmAction = DialogAction(
            title = confirmLabel,
            testId = confirmTag,
            onClick = deactivate,
            destructive = true
        )
        val cancelLabel = text(StringKeys.commonCancel)
        val cancelTag = "settings-tenant-cancel-${tenant.id}"
        // This reference is bound to the current decommission instance and rebuilt when that
        // instance changes.
        val cancel: () -> Unit = remember(decommission) { decommission::dismissDeactivation }
        ConfirmDialog(
            text = dialogText,
            confirm = confirmAction,
            cancel = DialogAction(
                title = cancelLabel,
                testId = cancelTag,
                onClick = cancel
            )
        )
    }
    if (decommissionState.confirmingRemoval) {
        val dialogText = dialogText(
            tenant,
            StringKeys.administrationTenantsDecommissionTitle,
            StringKeys.administrationTenantsDecommissionBody
        )
        val confirmLabel = text(StringKeys.administrationTenantsDecommissionConfirm)
        val confirmTag = "settings-tenant-decommission-submit-${tenant.id}"
        val confirm: () -> Unit = remember(scope, decommission) {
            { scope.launch { decommission.confirmRemoval() } }
        }
        val confirmAction = DialogAction(
            title = confirmLabel,
            testId = confirmTag,
            onClick = confirm,
            destructive = true
        )
        val cancelLabel = text(StringKeys.commonCancel)
        val cancelTag = "settings-tenant-decommission-cancel-${tenant.id}"
        val cancel: () -> Unit = remember(decommission) { decommission::cancelRemoval }
        ConfirmDialog(
            text = dialogText,
            confirm = confirmAction,
            cancel = DialogAction(
                title = cancelLabel,
                testId = cancelTag,
                onClick = cancel
            )
        )
    }
}

@Composable
private fun dialogText(tenant: ManagedTenant, title: StringKey, message: StringKey): DialogText {
    val localizer = LocalLocalizer.current
    // Both title and message templates receive these placeholders.
    val names = mapOf("name" to tenant.name, "identity" to tenant.identity)
    val date = rememberAdministrationFormat().day(tenant.createdAt)
    return DialogText(
        title = localizer.text(title, names),
        message = localizer.text(message, names + ("date" to date))
    )
}
