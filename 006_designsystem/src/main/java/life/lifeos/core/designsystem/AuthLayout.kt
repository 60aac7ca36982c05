package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

/** Top offset of auth content: the form top inset plus one step6 spacing. */
val AUTH_SPLIT_TOP: Dp = DetailMetrics.formTopInset + Spacing.step6
