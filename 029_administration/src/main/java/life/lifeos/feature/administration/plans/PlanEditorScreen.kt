/*
 * Renders the plan editor, either for a new plan when the id is null or for an existing plan
 * looked up in the store's state. The store state is collected into the composition, and the store
 * is asked to show its data once per store instance. When an id is given but its plan isn't in the
 * state yet, the load phase decides between a spinner, an offline or error notice with retry, or a
 * missing-plan notice. Otherwise a PlanEditorModel backs the form, and a successful save navigates
 * back.
 */
package life.lifeos.feature.administration.plans

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageColumn
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionLoading

@Composable
fun PlanEditorScreen(
    planId: String?,
    store: PlansStore,
) {
    // Collection pauses while the lifecycle is below started, and every new state recomposes this
    // screen.
    val ui by store.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The lookup runs only for a non-null id, so creating a plan always leaves plan null.
    val plan = planId?.let(ui::plan)

    // Keyed by the store, so show runs again only if a different store instance is passed.
    LaunchedEffect(store) { store.show() }

    // While an existing plan is still loading, plan is null, so the heading shows the new-plan
    // text until it arrives.
    val heading = plan?.let {
        text(StringKeys.administrationPlansEditorTitle, mapOf("name" to it.title))
    } ?: text(StringKeys.administrationPlansNew)

    AdministrationPage(PageSpec(heading, PageColumn.Form)) {
        if (planId != null && plan == null) {
            // An id without its plan: show the load state instead of the create form.
            when (val phase = ui.phase) {
                LoadPhase.Loading -> SectionLoading(
                    label = text(StringKeys.commonLoading),
                    testId = "settings-plan-loading",
                )

                is LoadPhase.Failed ->
                    if (phase.failure.isConnectionFailure) {
                        // Connection failures get the offline notice; any other failure falls
                        // through to the localized error message below.
                        OfflineNotice(
                            testId = "settings-plan-offline",
                            retry = remember(scope, store) {
                                { scope.launch { store.reload() } }
                            },
                        )
                    } else {
                        EmptyState(
                            icon = IconName.ALERT,
                            title = LocalLocalizer.current.message(phase.failure),
                            testId = "settings-plan-error",
                            actionTitle = text(StringKeys.commonRetry),
                            onAction = remember(scope, store) {
                                { scope.launch { store.reload() } }
                            },
                        )
                    }

                // The load succeeded but this plan is not in it.
                is LoadPhase.Loaded -> EmptyState(
                    icon = IconName.ALERT,
                    title = LocalLocalizer.current.failureText("invalid_plan"),
                    testId = "settings-plan-missing",
                )
            }
        } else {
            // Keyed by the plan id so another plan gets a fresh model.
            val model = remember(planId) { PlanEditorModel(plan, store) }
            // Remembered so PlanForm receives the same callback across recompositions; save runs
            // in the screen's coroutine scope.
            val onSave = remember<() -> Unit>(scope, model, store) {
                {
                    scope.launch {
                        // Leaves the page only when save reports success and a navigator is
                        // available; otherwise the form stays open.
                        if (model.save()) store.environment.navigator()?.back()
                    }
                }
            }
            PlanForm(model = model, save = onSave)
        }
    }
}
