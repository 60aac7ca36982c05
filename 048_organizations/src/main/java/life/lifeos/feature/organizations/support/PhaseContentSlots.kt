/*
 * Supplies a loading slot for column content: three row skeletons labelled with the common loading
 * text, held in one field so callers share a single lambda.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

internal object PhaseContentSlots {
  /** Three skeleton rows labelled as loading. */
  @JvmField
  val loadingRows: @Composable ColumnScope.() -> Unit = {
    RowSkeletons(text(StringKeys.commonLoading), rows = 3)
  }
}
