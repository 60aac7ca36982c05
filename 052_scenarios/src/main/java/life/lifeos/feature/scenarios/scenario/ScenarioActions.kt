/*
 * Shows the scenario detail's action row, or nothing unless the viewer can manage the scenario, it
 * is Ready and it has a schedule. Run now hands model.runNow to the caller's launch, and delete
 * only asks for confirmation.
 */
package life.lifeos.feature.scenarios.scenario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Only the suspend runNow call goes through launch, so the caller chooses the coroutine scope it
 * runs in.
 */
@Composable
internal fun ScenarioActions(
  state: ScenarioModel.State,
  model: ScenarioModel,
  launch: (suspend () -> Unit) -> Unit,
) {
  // Actions are only offered to managers of a ready, scheduled scenario.
  if (!(model.source.canManage && state.phase == ScenarioModel.Phase.Ready && state.schedule != null)) {
    return
  }
  Row(
    Modifier
      .formListColumn()
      .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
    horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    verticalAlignment = Alignment.Top,
  ) {
    // Keeps its natural width and gets state.busy as its busy flag rather than being disabled.
    LifeOSButton(
      text(StringKeys.nativeScenariosDetailRunNow),
      "scenario-run-now",
      onClick = { launch { model.runNow() } },
      kind = ButtonKind.Outline,
      size = ButtonSize.Compact,
      icon = IconName.PLAY,
      busy = state.busy,
    )
    // Fills the rest of the row via weight(1f). Its click calls confirmDelete(true) directly,
    // without launch, and it is disabled while state.busy is true.
    LifeOSButton(
      text(StringKeys.nativeScenariosDetailDeleteRow),
      "scenario-delete",
      { model.confirmDelete(true) },
      Modifier.weight(1f),
      ButtonKind.Danger,
      ButtonSize.Compact,
      IconName.TRASH,
      enabled = !state.busy,
    )
  }
}
