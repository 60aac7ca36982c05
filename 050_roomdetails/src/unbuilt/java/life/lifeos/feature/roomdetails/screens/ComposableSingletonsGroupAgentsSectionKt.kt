/*
 * Keeps a single loading-placeholder block for the group agents section in this object and exposes
 * it through a getter. The block draws two RowSkeletons rows under one test tag.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The naming rules are suppressed for the dollar-sign object name and the numbered members.
 */
@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
internal object `ComposableSingletons$GroupAgentsSectionKt` {
  /**
   * Loading placeholder with two skeleton rows tagged "group-agents-loading". The label reads from
   * agentsChoicesLoading, not from the group agents title.
   */
  private val lambda1795590953: @Composable ColumnScope.() -> Unit = {
    val adminStringKeysRoomInfoGroupAgentsTitle = text(StringKeys.agentsChoicesLoading)
    val adminStringAdmin = "group-agents-loading"
    val adminModifierCompanionObject = Modifier.testTag(tag = adminStringAdmin)
    RowSkeletons(label = adminStringKeysRoomInfoGroupAgentsTitle, modifier =
        adminModifierCompanionObject, rows = 2)
  }

  /**
   * The JVM name puts an underscore before the number, which the Kotlin function name does not
   * have.
   */
  @JvmName(name = "getLambda\$_1795590953\$lifeos_features_room_details")
  internal fun getLambda1795590953(): @Composable ColumnScope.() -> Unit = lambda1795590953
}
