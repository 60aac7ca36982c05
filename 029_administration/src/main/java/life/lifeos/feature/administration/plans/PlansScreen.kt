/*
 * Renders the administration plans page from the state flow of a PlansStore. On first composition
 * it asks the store to show, then switches on the load phase: a loading placeholder, an offline
 * notice or error state with a retry action when loading failed, or the list of plans. Retries and
 * the page's refresh action all go to the store's reload. Tapping a plan pushes a PlanEditorRoute
 * with that plan's id, and the new-plan button pushes one with null.
 */
package life.lifeos.feature.administration.plans

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.PlanEditorRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionFailure
import life.lifeos.feature.administration.support.SectionLoading

/**
 * Plans list plus the entry point to add one. Opening a plan, or "New plan",
 * pushes the plan editor route.
 */
@Composable
public fun PlansScreen(store: PlansStore) {
    val state by store.state.collectAsStateWithLifecycle()
    // The scope belongs to this composition, so reloads launched from retry buttons are cancelled
    // once the screen leaves composition.
    val scope = rememberCoroutineScope()
    // If the environment has no navigator, the push is skipped and the tap does nothing.
    val open: (String?) -> Unit = { id -> store.environment.navigator()?.push(PlanEditorRoute(id)) }
    // Keyed on the store, so show runs once per store instance rather than on every recomposition.
    LaunchedEffect(store) { store.show() }
    AdministrationPage(
        PageSpec(
            title = text(StringKeys.settingsTabPlans),
            onRefresh = store::reload,
        ),
    ) {
        when (val phase = state.phase) {
            LoadPhase.Loading -> SectionLoading(text(StringKeys.commonLoading), "settings-plans-loading")
            is LoadPhase.Failed ->
                if (phase.failure.isConnectionFailure()) {
                    // Connection failures get the offline notice; any other failure falls through
                    // to a localized error message with its own retry.
                    OfflineNotice("settings-plans-offline", retry = { scope.launch { store.reload() } })
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = LocalLocalizer.current.message(phase.failure),
                        testId = "settings-plans-error",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = { scope.launch { store.reload() } },
                    )
                }
            is LoadPhase.Loaded -> {
                // When loaded, a refresh failure appears as a banner above the plans that are
                // still listed, instead of replacing them.
                state.refreshFailure?.let { SectionFailure(it, "settings-plans-refresh-error") { scope.launch { store.reload() } } }
                PlanList(phase.value, open)
            }
        }
    }
}

/**
 * Lists the given plans, each showing whether it is enabled, followed by the button for creating a
 * plan.
 */
@Composable
private fun PlanList(plans: List<SubscriptionPlan>, open: (String?) -> Unit) {
    // With no plans the section card is left out, but the new-plan button below is still shown.
    if (plans.isNotEmpty()) {
        SectionCard(title = text(StringKeys.administrationPlansTitle), modifier = Modifier.testTag("settings-plans-list")) {
            plans.forEach { plan ->
                MenuRow(
                    title = plan.title,
                    testId = "settings-plan-${plan.id}",
                    onClick = { open(plan.id) },
                    subtitle = text(
                        if (plan.enabled) StringKeys.administrationPlansAvailable else StringKeys.administrationPlansDisabled,
                    ),
                )
            }
        }
    }
    LifeOSButton(
        title = text(StringKeys.administrationPlansNew),
        testId = "settings-plan-new",
        onClick = { open(null) },
        kind = ButtonKind.Secondary,
        icon = IconName.PLUS,
        fullWidth = true,
    )
}
