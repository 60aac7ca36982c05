package life.lifeos.feature.organizations.support

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * One shared no-op instance, so passing it never allocates a new lambda.
 */
internal object PersonLineSlots {
  /** A row slot that renders nothing. */
  @JvmField
  val emptyRow: @Composable RowScope.() -> Unit = {}
}
