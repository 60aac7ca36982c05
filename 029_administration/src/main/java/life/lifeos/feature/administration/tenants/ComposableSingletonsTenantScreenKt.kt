package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.RowChevron

object ComposableSingletonsTenantScreenKt {
    /** Trailing content of the tenant menu row. */
    internal val `lambda$308891717`: @Composable
    RowScope.() -> Unit = {
        RowChevron()
    }
}
