package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.buttonPaddingX

/**
 * The card's button row, measured by [CardButtonsPolicy] with a step2 gap.
 * The slack is twice the difference between step4 and the compact
 * button's horizontal padding.
 */
@Composable
fun CardButtons(modifier: Modifier, content: @Composable () -> Unit) {
    // If the compact padding exceeds step4, the slack is negative.
    val slack = (Spacing.step4 - buttonPaddingX(ButtonSize.Compact)) * 2
    // The policy is rebuilt only when slack changes, because the step2 gap is not a remember key.
    val policy = remember(slack) { CardButtonsPolicy(Spacing.step2, slack) }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}
