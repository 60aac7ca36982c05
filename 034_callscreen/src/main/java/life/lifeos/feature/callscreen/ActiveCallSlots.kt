package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** The composable slots of the active-call screen: the stage, the corner, and the controls. */
internal class ActiveCallSlots(
    val stage: @Composable () -> Unit,
    val corner: @Composable () -> Unit,
    val controls: @Composable ColumnScope.() -> Unit,
)
