/*
 * Shows a full-screen form where the user enters an identifier and passes it to
 * SkillMutationModel.install, and closes itself once the model's state reports the install
 * applied. Data moves one way: the model's state flow sets the busy and enabled flags on the field
 * and button, while the typed identifier lives in local saveable state seeded from
 * model.installIdentifier. The install call runs in a coroutine tied to this composition, and
 * every dismiss path goes through one guard that is ignored while a request is sending.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.ScreenHeader

import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.strings.StringKeys

/**
 * Full-screen install form for a Skills Hub skill.
 */
@Composable
public fun SkillInstallScreen(
  model: SkillMutationModel,
  onDismiss: () -> Unit,
) {
  // Each new state from the model recomposes the screen, and collection pauses while the lifecycle
  // is below STARTED.
  val state by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  // Seeded only once, with null becoming an empty string, so later changes to
  // model.installIdentifier do not overwrite what the user typed; the text survives configuration
  // changes.
  var identifier by rememberSaveable { mutableStateOf(model.installIdentifier.orEmpty()) }

  // Clears whatever the model kept from a previous open.
  LaunchedEffect(model) { model.clear() }

  // Leave the screen once the install has been applied.
  LaunchedEffect(state.applied) {
    // The effect reruns whenever applied changes, including on first composition and when it turns
    // false, so the check is needed.
    if (state.applied) onDismiss()
  }

  // Back and the header both dismiss, but not while a request is in flight.
  val dismiss = { if (!state.sending) onDismiss() }
  BackHandler(onBack = dismiss)

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(Palette.surface),
  ) {
    // The header's back navigation is bound to the same guarded dismiss as the system back.
    CompositionLocalProvider(
      LocalScreenChrome provides ScreenChrome(ScreenNavigation.Back, dismiss),
      LocalOnSurface provides true,
    ) {
      ScreenHeader(title = text(StringKeys.messengerSkillsHubInstall))
    }

    Column(
      modifier = Modifier
        .weight(1f)
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(
          horizontal = Spacing.step4,
          vertical = Spacing.step6,
        ),
      verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
      val label = text(StringKeys.messengerSkillsHubIdentifier)
      LabeledField(label) {
        LifeOSTextField(
          placeholder = label,
          text = identifier,
          onTextChange = { identifier = it },
          testId = "skills-hub-identifier",
          enabled = !state.locked,
        )
      }

      LifeOSText(
        text = text(StringKeys.messengerSkillsHubCaption),
        style = TextStyle.Label,
        color = Palette.inkMuted,
      )

      LifeOSButton(
        title = text(StringKeys.messengerSkillsHubInstall),
        testId = "skills-hub-install",
        onClick = { scope.launch { model.install(identifier) } },
        busy = state.sending,
        fullWidth = true,
        enabled = identifier.isNotBlank() && !state.unconfirmed,
        kind = ButtonKind.Primary,
      )

      SkillMutationNotice(model = model)
    }
  }
}
