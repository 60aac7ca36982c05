/*
 * Holds one fixed composable block for the group external-agent sheet, created once as a field of
 * this object and returned by its getter, so every caller receives the same lambda instance. The
 * block runs in a ColumnScope and lays out two SelectionRow choices with Check marks, each with a
 * test id, taking its titles and subtitle from StringKeys through text().
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The naming rules are suppressed because the object name contains a dollar sign and the member
 * names end in bare numbers.
 */
@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming", "ktlint:standard:function-naming")
internal object `ComposableSingletons$ExternalAgentGroupSheetKt` {
  /**
   * Fixed content with two choices. Reply-owner is always selected. Reply-all is always
   * unselected, disabled and shown with its "later" detail. Neither click handler does anything.
   */
  private val lambda1325361294: @Composable ColumnScope.() -> Unit = {
    val adminStringKeysNativeAgentIntegrationsChoicesLabel = text(StringKeys.nativeAgentIntegrationsGroupReplyOwn)
    val adminBooleanTrue = true
    val adminStringAdmin = "group-external-agent-reply-owner"
    val adminLambdaInstance = remember { {} }
    SelectionRow(title = adminStringKeysNativeAgentIntegrationsChoicesLabel, selected =
        adminBooleanTrue, testId = adminStringAdmin, onClick = adminLambdaInstance,
        mark = SelectionMarkKind.Check)
    val adminStringKeysNativeAgentIntegrationsChoicesLabel_1 = text(StringKeys.nativeAgentIntegrationsGroupReplyAll)
    val adminBooleanFalse = false
    val adminStringAdmin_1 = "group-external-agent-reply-all"
    val adminLambdaInstance_1 = remember { {} }
    SelectionRow(title = adminStringKeysNativeAgentIntegrationsChoicesLabel_1, selected =
        adminBooleanFalse, testId = adminStringAdmin_1, onClick = adminLambdaInstance_1, subtitle
        = text(StringKeys.nativeAgentIntegrationsGroupReplyAllLater), mark =
        SelectionMarkKind.Check, enabled = false)
  }

  /**
   * JvmName fixes the method name seen from the JVM, with escaped dollar signs, so that name stays
   * separate from the Kotlin getter name.
   */
  @JvmName(name = "getLambda\$1325361294\$lifeos_features_room_details")
  internal fun getLambda1325361294(): @Composable ColumnScope.() -> Unit = lambda1325361294
}
