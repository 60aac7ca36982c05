package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/** The size-varying metrics of a button. */
@Immutable
internal data class ButtonMetrics(
    val height: Dp,
    val paddingX: Dp,
    /** Whether the label carries a leading icon. */
    val leadingIcon: Boolean,
)
