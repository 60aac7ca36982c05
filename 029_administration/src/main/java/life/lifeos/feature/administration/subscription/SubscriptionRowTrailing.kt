package life.lifeos.feature.administration.subscription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.RowChevron

/** Trailing content of the subscription menu row: a chevron. */
internal val subscriptionRowTrailing: @Composable RowScope.() -> Unit = { RowChevron() }
