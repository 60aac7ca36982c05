package life.lifeos.feature.scenarios.scenario

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Both card bodies capture no state, so one shared instance of each serves every place it is
 * shown.
 */
object ScenarioSectionsSlots {
  // Section card content shown when the viewer may not manage the scenario.
  internal val ownerOnlyContent: @Composable ColumnScope.() -> Unit = {
    ListRow(
      text(StringKeys.scenariosOwnerOnly),
      "scenario-owner-only",
      null,
    )
  }

  // Section card content shown when the scenario has no history yet.
  internal val historyEmptyContent: @Composable ColumnScope.() -> Unit = {
    ListRow(
      text(StringKeys.nativeScenariosDetailHistoryEmpty),
      "scenario-history-empty",
      null,
    )
  }
}
