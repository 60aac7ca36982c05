package life.lifeos.feature.administration.plans

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.RowChevron

/**
 * A single shared instance, so every menu row reuses this same chevron lambda.
 */
internal object PlansScreenSlots {
  // Trailing chevron content for a menu row.
  val rowChevron: @Composable RowScope.() -> Unit = {
    RowChevron()
  }
}
