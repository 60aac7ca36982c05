/*
 * Shows a full-screen sheet that walks through naming an integration, connecting it, choosing
 * agents and granting rights. The current step is derived from the model, not stored here.
 * ConnectWizard collects the model's state and listed integrations, finds the integration whose id
 * matches the state, and asks the model which step to show for it. The body renders that step's
 * content under an optional error banner, and WizardFooter picks the primary action for the step.
 * The suspending create and submit calls are launched from the footer's composition scope, and the
 * model's busy flag blocks dismissal and is passed to the action bar.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm

/**
 * Step order used only for the subtitle numbering. ConnectStep.Done is not listed, so on that step
 * indexOfFirst yields -1 and no subtitle is shown.
 */
private val STEPS = listOf(
  ConnectStep.Name to StringKeys.nativeAgentIntegrationsWizardStepsName,
  ConnectStep.Connect to StringKeys.nativeAgentIntegrationsWizardStepsConnect,
  ConnectStep.Agents to StringKeys.nativeAgentIntegrationsWizardStepsAgents,
  ConnectStep.Rights to StringKeys.nativeAgentIntegrationsWizardStepsRights,
)

/**
 * Reload interval used whenever host.poll is non-null. The host's own value only switches polling
 * on or off; its interval is not used.
 */
private val WIZARD_POLL: Duration = 3.seconds

/**
 * The Connect flow, one sheet, paged through its steps.
 */
@Composable
fun ConnectWizard(
  model: ConnectModel,
  host: IntegrationsHost,
  onClose: () -> Unit,
) {
  val state by model.state.collectAsStateWithLifecycle()
  val listed by model.listed.collectAsStateWithLifecycle()
  // Null until the list has loaded, or when no listed integration has the state's id. model.shown
  // decides the step from this value either way.
  val tracked = listed.integrations?.firstOrNull { it.id == state.integrationId }
  val step = model.shown(tracked)

  // The typed name lives here and survives configuration changes through rememberSaveable. It is
  // handed to the footer so Next can create the integration with it.
  var name by rememberSaveable { mutableStateOf("") }

  // While the model waits, reload at the wizard's own pace whenever the host polls.
  WhileWaiting(host.poll?.let { WIZARD_POLL }, model.waits()) {
    model.reload()
  }

  // Arriving at the agent step loads the agents, unless they are already there.
  LaunchedEffect(step == ConnectStep.Agents, state.integrationId) {
    if (step == ConnectStep.Agents && state.available == null) {
      model.loadAgents()
    }
  }

  val position = STEPS.indexOfFirst { it.first == step }
  // Example: on Agents the index is 2, so the subtitle gets step 3, count 4 and the Agents label.
  val subtitle =
    if (position < 0) {
      null
    } else {
      text(
        StringKeys.nativeAgentIntegrationsWizardStep,
        mapOf(
          "step" to position + 1,
          "count" to STEPS.size,
          "name" to text(STEPS[position].second),
        ),
      )
    }
  LifeOSSheet(
    onDismiss = onClose,
    modifier = Modifier.testTag("agent-connect"),
    style = SheetStyle(presentation = SheetPresentation.Screen),
    head =
      SheetHead(
        title = text(StringKeys.nativeAgentIntegrationsWizardTitle),
        subtitle = subtitle,
        onBack = if (step == ConnectStep.Rights) model::toAgents else null,
        closeTestId = "agent-connect-x",
        backTestId = "agent-connect-back",
      ),
    dismissible = !state.busy,
  ) { _ ->
    ScrollingForm(Modifier.weight(1f, fill = false), false) {
      state.failure?.let { failure ->
        Banner(text = LocalLocalizer.current.message(failure), tone = BannerTone.Error, testId = "agent-connect-error")
      }

      // Exhaustive over the steps, including Done, which has content but no subtitle.
      when (step) {
        ConnectStep.Name -> ConnectName(name, state.busy) { name = it }
        ConnectStep.Connect -> ConnectCode(model, host)
        ConnectStep.Agents -> ConnectAgents(model)
        ConnectStep.Rights -> ConnectRights(model)
        ConnectStep.Done -> ConnectDone(model)
      }
    }

    WizardFooter(model, step, name, onClose)
  }
}

@Composable
private fun WizardFooter(
  model: ConnectModel,
  step: ConnectStep,
  name: String,
  onClose: () -> Unit,
) {
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()

  // Connect and Done offer only a Done button that closes the sheet. The early return skips the
  // cancel and step actions.
  if (step == ConnectStep.Connect || step == ConnectStep.Done) {
    ActionBar(
      primary =
        ActionBarItem(
          title = text(StringKeys.nativeAgentIntegrationsWizardDone),
          onClick = onClose,
          testId = "agent-connect-close",
        ),
    )
    return
  }

  // Null on Rights, where the header's back arrow to Agents takes its place.
  val cancel =
    ActionBarItem(
      title = text(StringKeys.commonCancel),
      onClick = onClose,
      testId = "agent-connect-cancel",
    ).takeIf { step != ConnectStep.Rights }

  // Number of chosen agents. It enables Next on Agents and supplies the count in the submit title.
  val chosen = model.chosen().size

  val action: ActionBarItem
  val enabled: Boolean
  when (step) {
    ConnectStep.Name ->
      {
        action =
          ActionBarItem(
            title = text(StringKeys.nativeAgentIntegrationsWizardNext),
            onClick = { scope.launch { model.create(name) } },
            testId = "agent-connect-create",
          )
        // Blank or whitespace-only names keep Next disabled. create runs in the composition's
        // coroutine scope.
        enabled = name.isNotBlank()
      }
    ConnectStep.Agents ->
      {
        action =
          ActionBarItem(
            title = text(StringKeys.nativeAgentIntegrationsWizardNext),
            onClick = model::toRights,
            testId = "agent-connect-next",
          )
        // Next is enabled only after at least one agent is chosen.
        enabled = chosen > 0
      }
    else ->
      {
        action =
          ActionBarItem(
            title =
              text(
                StringKeys.nativeAgentIntegrationsWizardSubmit,
                mapOf("count" to chosen),
              ),
            onClick = { scope.launch { model.submit() } },
            testId = "agent-connect-submit",
          )
        // Submit is enabled regardless of the count. While the state is busy, the action bar
        // receives busy = true.
        enabled = true
      }
  }

  ActionBar(
    primary = action,
    secondary = cancel,
    busy = state.busy,
    enabled = enabled,
  )
}
