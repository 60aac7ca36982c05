/*
 * Shows an administration page for one tenant's subscription, driven by a SubscriptionEditorModel
 * whose state flow holds the load phase, the editable draft, a save flag and a save failure. The
 * screen starts a load, then renders a loading section, a failure view, or the editor once the
 * phase is Loaded and a draft exists. Plan and status picks go straight to the model, which
 * changes the draft the screen re-renders from. Saving runs in a coroutine, and the screen
 * navigates back only when the model reports success; while a save is in flight, the pickers are
 * locked and the button shows as busy.
 */
package life.lifeos.feature.administration.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.administration.rules.SubscriptionDraft
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PageColumn
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionLoading

/**
 * Loads the tenant's subscription and lets the operator change its plan, status
 * and expiry; navigates back after a successful save.
 */
@Composable
public fun SubscriptionEditorScreen(tenantId: String, environment: AdministrationEnvironment) {
    // The model is keyed on tenantId and environment, so changing either builds a fresh model,
    // which in turn restarts the LaunchedEffect keyed on it.
    val model = remember(tenantId, environment) { SubscriptionEditorModel(tenantId, environment) }
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val uiState by model.state.collectAsStateWithLifecycle()
    // Retry and save coroutines run in this composition-bound scope and are cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Runs once per model instance; recomposition alone does not trigger another load.
    LaunchedEffect(model) { model.load() }

    AdministrationPage(PageSpec(text(StringKeys.administrationSubscriptionTitle), PageColumn.Form)) {
        when (val phase = uiState.phase) {
            LoadPhase.Loading ->
                SectionLoading(
                    text(StringKeys.administrationSubscriptionLoading),
                    testId = "settings-subscription-loading",
                )
            is LoadPhase.Failed -> {
                // Connection failures get the offline notice, while any other failure shows its
                // localized message; both retry actions call load again.
                if (isConnectionFailure(phase.failure)) {
                    OfflineNotice(testId = "settings-subscription-offline", retry = { scope.launch { model.load() } })
                } else {
                    EmptyState(
                        IconName.ALERT,
                        LocalLocalizer.current.message(phase.failure),
                        "settings-subscription-retry",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = { scope.launch { model.load() } },
                    )
                }
            }
            is LoadPhase.Loaded -> {
                // A Loaded phase with a null draft renders nothing inside the page.
                val draft = uiState.draft
                if (draft != null) {
                    // Passing !saving as editable locks the plan and status rows while a save is
                    // in progress.
                    SubscriptionForm(draft, phase.value, model, editable = !uiState.saving)
                    ExpiryEditor(draft, model, editable = !uiState.saving)
                    // The note appears only when the draft carries an unreadable stored expiry,
                    // showing that raw text.
                    draft.unreadableExpiry?.let { UnreadableExpiryNote(it) }
                    // The failure shown here comes from uiState.failure, separate from the load
                    // failure handled in the Failed branch above.
                    uiState.failure?.let { failure ->
                        InlineStatus(
                            text = LocalLocalizer.current.message(failure),
                            modifier = Modifier.testTag("settings-subscription-save-error"),
                            tone = InlineStatusTone.Error,
                        )
                    }
                    // The button is enabled only while draft.canSave holds and shows a busy state
                    // during a save.
                    LifeOSButton(
                        title = text(StringKeys.administrationSubscriptionSave),
                        testId = "settings-subscription-save",
                        onClick = {
                            scope.launch {
                                // A false result leaves the operator on the form, where any save
                                // failure is shown inline; a null navigator also keeps the screen
                                // open.
                                if (model.save()) {
                                    environment.navigator()?.back()
                                }
                            }
                        },
                        busy = uiState.saving,
                        fullWidth = true,
                        enabled = draft.canSave,
                    )
                }
            }
        }
    }
}

/**
 * Shows a stored expiry that could not be read, asking the operator to choose
 * a date before saving.
 */
@Composable
private fun UnreadableExpiryNote(raw: String) {
    // The raw stored string fills the "value" placeholder of the localized message.
    InlineStatus(
        text = text(StringKeys.nativeAdministrationSubscriptionExpiryChooseToSave, mapOf("value" to raw)),
        modifier = Modifier.testTag("settings-subscription-expiry-unreadable"),
        tone = InlineStatusTone.Error,
    )
}

/**
 * The loaded subscription editor: the plan picker and the status picker.
 */
@Composable
private fun SubscriptionForm(
    draft: SubscriptionDraft,
    plans: List<SubscriptionPlan>,
    model: SubscriptionEditorModel,
    editable: Boolean,
) {
    val localizer = LocalLocalizer.current
    SectionCard(title = text(StringKeys.administrationSubscriptionPlan)) {
        // A plan row is enabled only when the form is editable and SubscriptionDraft.selectable
        // accepts the plan; a disabled plan also gets the disabled label as its subtitle.
        plans.forEach { plan ->
            val disabledAccessory: String? = if (plan.enabled) {
                null
            } else {
                text(StringKeys.administrationPlansDisabled)
            }
            SelectionRow(
                title = plan.title,
                selected = draft.planId == plan.id,
                testId = "settings-subscription-plan-${plan.id}",
                onClick = { model.choosePlan(plan) },
                subtitle = disabledAccessory,
                enabled = editable && SubscriptionDraft.selectable(plan),
            )
        }
    }
    SectionCard(title = text(StringKeys.administrationSubscriptionStatusLabel)) {
        // The status options come from SubscriptionDraft.statuses, not from the loaded data, and
        // each row's test id uses the status raw value.
        SubscriptionDraft.statuses.forEach { status ->
            SelectionRow(
                title = subscriptionStatusTitle(localizer, status),
                selected = draft.status == status,
                testId = "settings-subscription-status-${status.raw}",
                onClick = { model.chooseStatus(status) },
                enabled = editable,
            )
        }
    }
}
