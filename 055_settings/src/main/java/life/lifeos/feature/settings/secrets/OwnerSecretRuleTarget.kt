/*
 * Renders the target picker for a secret rule being edited, depending on the scope chosen in the
 * draft. Room and agent lists come from the model's state and can be loading, failed or loaded. A
 * failure shows an error banner whose retry reloads them through the model. A loaded list becomes
 * a choice row whose pick is written back by copying the draft and passing it to fields.onChange.
 * A leading option with an empty id lets the user clear the target back to null.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.SecretRuleScope
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.strings.StringKeys

/**
 * A row showing the chosen option's title; when enabled, tapping it opens a
 * menu of all options with the chosen one checked.
 */
@Composable
internal fun OwnerSecretChoice(
  spec: ChoiceSpec,
  chosen: String?,
  onChoose: (String) -> Unit,
) {
  // Menu visibility is local to this row; both dismissing and choosing close it again.
  var open by remember { mutableStateOf(false) }
  Box {
    Column(Modifier.fillMaxWidth().surface()) {
      // The trailing value is the chosen option's title, or an empty string if no option id
      // matches chosen.
      ListRow(
        title = spec.title,
        testId = spec.testId,
        onClick = if (spec.enabled) ({ open = true }) else null,
        trailing = RowTrailing.Value(spec.options.firstOrNull { it.id == chosen }?.title.orEmpty(), true),
      )
    }
    // Placed in the same Box as the row, so the menu opens anchored to it.
    ActionMenu(expanded = open, onDismiss = { open = false }) {
      spec.options.forEach { option ->
        MenuItem(
          text = MenuItemText(option.title),
          testId = "${spec.testId}-${option.id}",
          onClick = { onChoose(option.id); open = false },
          trailing = MenuItemTrailing.Check(option.id == chosen),
        )
      }
    }
  }
}

/**
 * Choosing Room or Agent as the rule's scope shows one picker for its target;
 * Account and unknown scopes show nothing.
 */
@Composable
internal fun OwnerSecretRuleTarget(
  fields: RuleFields,
  model: OwnerSecretsModel,
  draft: OwnerSecretRuleDraft,
) {
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  // Remembered so the same retry lambda survives recompositions. It launches loadTargets in the
  // composition's scope, which is cancelled when this leaves composition.
  val retry: () -> Unit = remember(scope, model) { { scope.launch { model.loadTargets() } } }

  when (draft.scope) {
    // These scopes have no target, so no picker is drawn.
    SecretRuleScope.Account, is SecretRuleScope.Unknown -> Unit
    SecretRuleScope.Room ->
      Targets(state.rooms, { TargetsFailed(ROOM, fields.labelId, retry) }) { rooms ->
        val options = rooms.map { ChoiceOption(it.id, it.title) }
        // A null roomId is passed as "", which matches the prepended blank option, so that option
        // shows as checked and its "choose" title appears in the row.
        OwnerSecretChoice(
          spec = spec(ROOM, fields, options),
          chosen = draft.roomId.orEmpty(),
          onChoose = remember(fields, draft) { { id -> fields.onChange(draft.copy(roomId = id.ifEmpty { null })) } },
        )
      }
    SecretRuleScope.Agent ->
      Targets(state.agents, { TargetsFailed(AGENT, fields.labelId, retry) }) { agents ->
        val options = agents.map { ChoiceOption(it.id, it.name) }
        // Same as the room picker, but for the agent list; it uses agent names as titles and
        // writes agentId.
        OwnerSecretChoice(
          spec = spec(AGENT, fields, options),
          chosen = draft.agentId.orEmpty(),
          onChoose = remember(fields, draft) { { id -> fields.onChange(draft.copy(agentId = id.ifEmpty { null })) } },
        )
      }
  }
}

/**
 * Shows a loading indicator, the failure slot, or the content with the loaded list, following the
 * load phase.
 */
@Composable
private fun <Value> Targets(
  phase: ScreenState<List<Value>>,
  failed: @Composable () -> Unit,
  content: @Composable (List<Value>) -> Unit,
) {
  when (phase) {
    ScreenState.Loading -> LoadingState(text(StringKeys.commonLoading))
    is ScreenState.Failed -> failed()
    is ScreenState.Loaded -> content(phase.content)
  }
}

@Composable
private fun TargetsFailed(
  words: TargetText,
  labelId: String,
  retry: () -> Unit,
) {
  // The test ids pluralise the kind. For example, kind "room" with labelId "a" gives
  // "owner-secret-rule-rooms-failed-a".
  Banner(
    text = text(words.failed),
    testId = "owner-secret-rule-${words.kind}s-failed-$labelId",
    tone = BannerTone.Error,
    action = BannerAction(
      title = text(StringKeys.commonRetry),
      testId = "owner-secret-rule-${words.kind}s-retry-$labelId",
      onClick = retry,
    ),
  )
}

/**
 * Prepends a blank option with id "" ahead of the real targets. When fields.enabled is false, the
 * row gets no click handler, so the menu cannot open.
 */
@Composable
private fun spec(
  words: TargetText,
  fields: RuleFields,
  options: List<ChoiceOption>,
): ChoiceSpec = ChoiceSpec(
  title = text(words.title),
  testId = "owner-secret-rule-${words.kind}-${fields.labelId}",
  options = listOf(ChoiceOption("", text(words.choose))) + options,
  enabled = fields.enabled,
)

/**
 * The kind string here also feeds the test ids built in spec and TargetsFailed.
 */
private val ROOM =
  TargetText(
    title = StringKeys.settingsSecretsRuleRoom,
    choose = StringKeys.settingsSecretsRuleRoomChoose,
    failed = StringKeys.nativeSettingsSecretsRoomsFailed,
    kind = "room",
  )

private val AGENT =
  TargetText(
    title = StringKeys.settingsSecretsRuleAgent,
    choose = StringKeys.settingsSecretsRuleAgentChoose,
    failed = StringKeys.nativeSettingsSecretsAgentsFailed,
    kind = "agent",
  )
