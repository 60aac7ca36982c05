/*
 * Holds one shared trailing chevron slot for the tenant menu row, drawing the design system's row
 * chevron.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.RowChevron

object TenantScreenSlots {
    /** Trailing content of the tenant menu row. */
    internal val rowChevron: @Composable
    RowScope.() -> Unit = {
        RowChevron()
    }
}
