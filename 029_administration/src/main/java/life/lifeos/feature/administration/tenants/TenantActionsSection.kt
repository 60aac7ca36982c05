/*
 * Renders the action card for one managed tenant, with an activate/deactivate toggle, a
 * decommission button and the progress of any removal, all driven by the state flow of a
 * TenantStateModel. The state is collected in a lifecycle-aware way, and each button press
 * launches a suspending model call on the caller's scope instead of running it during composition.
 * The private RemovalStatus draws status-fetch failures with a retry that re-runs model.observe,
 * then picks its content by DecommissionStage. removalTitle turns a decommission state into
 * display text.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.TenantDecommissionState
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.rules.DecommissionStage
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.SectionFailure

@Composable
fun TenantActionsSection(
    tenant: ManagedTenant,
    model: TenantStateModel,
    scope: CoroutineScope,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // An active tenant gets the Deactivate key and an inactive one gets Activate; the same key
    // also fills the accessibility label below.
    val stateKey = if (tenant.active) StringKeys.administrationTenantsDeactivate else StringKeys.administrationTenantsActivate
    // Fills the action, name and identity placeholders, so the spoken label names both the verb
    // and the tenant it applies to.
    val actionLabel = text(
        StringKeys.administrationTenantsStateAction,
        mapOf(
            "action" to text(stateKey),
            "name" to tenant.name,
            "identity" to tenant.identity,
        ),
    )

    SectionCard(Modifier.testTag("settings-tenant-actions-${tenant.id}")) {
        CardBody {
            // The retry callback starts model.observe on the shared scope, so it re-fetches
            // without blocking the UI thread.
            RemovalStatus(tenant.id, state) {
                scope.launch { model.observe() }
            }
            // While the stage blocks actions, both buttons are hidden, but the failure line below
            // still shows.
            if (!state.stage.blocksActions) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                    verticalAlignment = Alignment.Top,
                ) {
                    LifeOSButton(
                        text(stateKey),
                        onClick = { scope.launch { model.toggle(tenant) } },
                        modifier = Modifier.semantics(mergeDescendants = false) {
                            // Gives the toggle the full tenant-specific label as its accessibility
                            // description, rather than only the short visible verb.
                            contentDescription = actionLabel
                        },
                        kind = ButtonKind.Secondary,
                        size = ButtonSize.Compact,
                        busy = state.busy,
                        testId = "settings-tenant-toggle-${tenant.id}",
                    )
                    // This button is disabled while busy, where the toggle shows its busy state,
                    // so a removal can't be started while a toggle is in flight.
                    LifeOSButton(
                        text(StringKeys.administrationTenantsDecommission),
                        onClick = { scope.launch { model.beginRemoval() } },
                        kind = ButtonKind.Danger,
                        size = ButtonSize.Compact,
                        icon = IconName.TRASH,
                        enabled = !state.busy,
                        testId = "settings-tenant-decommission-${tenant.id}",
                    )
                }
            }
            // Action failures come from state.failure and are kept apart from statusFailure, which
            // RemovalStatus shows with its own retry.
            state.failure?.let { failure ->
                FactLine(failure, weight = FactWeight.Danger, testId = "settings-tenants-action-error")
            }
        }
    }
}

@Composable
private fun RemovalStatus(
    tenantId: String,
    state: TenantStateModel.State,
    retry: () -> Unit,
) {
    // The localizer is read here because removalTitle is a plain function that takes it as a
    // parameter.
    val localizer = LocalLocalizer.current
    val stateTag = "settings-tenant-detail-decommission-state-$tenantId"
    // A status failure is drawn first, so it can appear together with the stage content below it.
    state.statusFailure?.let { failure ->
        SectionFailure(failure, "settings-tenant-detail-decommission-error-$tenantId", retry)
    }
    when (val stage = state.stage) {
        // Idle and Confirming draw nothing in this status area.
        DecommissionStage.Idle,
        is DecommissionStage.Confirming,
        -> Unit
        is DecommissionStage.Running -> {
            val progress = stage.progress
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner shows only while the stage is still polling, and the title shows
                // without it.
                if (stage.polls) Spinner()
                // A Partial removal is shown with Danger weight, and every other progress state
                // with Strong weight.
                FactLine(
                    text = removalTitle(localizer, progress.state),
                    testId = stateTag,
                    weight = if (progress.state == TenantDecommissionState.Partial) {
                        FactWeight.Danger
                    } else {
                        FactWeight.Strong
                    },
                )
            }
            // A progress failure shows only its code, put into the localized failure template.
            progress.failure?.let { failure ->
                FactLine(
                    text = text(
                        StringKeys.administrationTenantsDecommissionFailure,
                        mapOf("code" to failure.code),
                    ),
                    testId = "settings-tenant-detail-decommission-failure-$tenantId",
                    weight = FactWeight.Danger,
                )
            }
        }
        // The Retired stage always shows the fixed retired text, since it carries no progress to
        // read.
        DecommissionStage.Retired -> {
            FactLine(
                text = text(StringKeys.administrationTenantsDecommissionStateRetired),
                testId = stateTag,
                weight = FactWeight.Strong,
            )
        }
    }
}

private fun removalTitle(
    localizer: Localizer,
    state: TenantDecommissionState,
): String = when (state) {
    TenantDecommissionState.Retiring -> {
        localizer.text(StringKeys.administrationTenantsDecommissionStateRetiring)
    }
    TenantDecommissionState.Partial -> {
        localizer.text(StringKeys.administrationTenantsDecommissionStatePartial)
    }
    TenantDecommissionState.Retired -> {
        localizer.text(StringKeys.administrationTenantsDecommissionStateRetired)
    }
    // Absent and Unknown have no localized key, so their raw value is shown as it is.
    TenantDecommissionState.Absent, is TenantDecommissionState.Unknown -> state.raw
}
