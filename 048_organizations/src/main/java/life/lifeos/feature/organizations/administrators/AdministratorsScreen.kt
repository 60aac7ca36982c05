/*
 * Renders the platform administrators settings page, driven by one route-scoped model whose state
 * flow is collected with lifecycle awareness. The model loads when it first appears, and again on
 * pull-to-refresh or on retry from the phase content. Revoking takes two steps: while
 * state.revocation holds an administrator, a confirm dialog is shown. Confirming launches
 * model.revoke, and cancelling clears the pending revocation. Granting opens a people search sheet
 * whose search and choose calls go straight to the model. Haptic feedback follows the completed
 * and failure fields of the state.
 */
package life.lifeos.feature.organizations.administrators

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.PlatformAdministrator
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.people.PeopleSearchCopy
import life.lifeos.feature.organizations.people.PeopleSearchSheet
import life.lifeos.feature.organizations.people.PeopleSource
import life.lifeos.feature.organizations.support.AdministrationPage
import life.lifeos.feature.organizations.support.FieldNote
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PhaseContent

@Composable
fun AdministratorsScreen(route: Route, environment: OrganizationsEnvironment) {
    val model = rememberRouteModel(route, role = "administrators") {
        AdministratorsModel(environment)
    }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on the model, so load runs once per model instance rather than on every recomposition.
    LaunchedEffect(model) { model.load() }

    AdministrationPage(
        title = text(StringKeys.administrationAdministratorsTitle),
        testId = "settings-administrators",
        onRefresh = model::load,
    ) {
        FieldNote(text(StringKeys.administrationAdministratorsHint))
        // The banner sits above the phase content instead of replacing it, so the list stays
        // visible while a failure message is shown.
        state.failure?.let {
            Banner(
                text = it,
                testId = "settings-administrators-action-error",
                tone = BannerTone.Error,
            )
        }
        // The trailing lambda receives the administrators list. Retry reuses the same load call as
        // refresh.
        PhaseContent(
            phase = state.phase,
            testId = "settings-administrators",
            retry = model::load,
        ) { administrators ->
            SectionCard(modifier = Modifier.testTag("settings-administrators-list")) {
                administrators.forEach { administrator ->
                    AdministratorRow(administrator, state, model)
                }
            }
            LifeOSButton(
                title = text(StringKeys.administrationAdministratorsAddLabel),
                testId = "settings-administrator-search",
                onClick = { model.showGranting(true) },
                kind = ButtonKind.Secondary,
                icon = IconName.USER_PLUS,
                fullWidth = true,
            )
        }
    }

    // The dialog stays composed only while revocation is non-null. Confirm runs the suspending
    // revoke in the screen's coroutine scope, which is cancelled when this composable leaves
    // composition. Cancel passes null to dismiss the dialog.
    state.revocation?.let { revocation ->
        RevokeDialog(revocation, { scope.launch { model.revoke(revocation) } }) {
            model.askRevocation(null)
        }
    }
    if (state.granting) {
        // Because state is a delegated property, the taken lambda reads takenIds when it is
        // called, not when the sheet was created. This lets the sheet see IDs that were granted
        // after it opened.
        PeopleSearchSheet(
            title = text(StringKeys.administrationAdministratorsAddLabel),
            copy = PeopleSearchCopy.Administrators,
            source = PeopleSource(
                taken = { state.takenIds },
                search = model::search,
                choose = model::grant,
            ),
            onDismiss = { model.showGranting(false) },
        )
    }

    // The success haptic is tied to changes of completed, and the error haptic to failure being
    // present.
    HapticOnChange(Haptic.Success, state.completed)
    HapticWhenPresent(Haptic.Error, state.failure)
}

@Composable
private fun RevokeDialog(
    administrator: PlatformAdministrator,
    confirm: () -> Unit,
    cancel: () -> Unit,
) {
    // The confirm action is marked destructive. The question text fills its "name" placeholder
    // with the administrator's displayName.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.administrationAdministratorsRevoke),
            message = text(
                StringKeys.nativeAdministratorsRevokeQuestion,
                mapOf("name" to administrator.displayName),
            ),
        ),
        confirm = DialogAction(
            title = text(StringKeys.administrationAdministratorsRevoke),
            testId = "settings-administrator-revoke-confirm",
            onClick = confirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "settings-administrator-revoke-cancel",
            onClick = cancel,
        ),
    )
}
