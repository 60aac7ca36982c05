/*
 * Draws a summary card frame whose heading comes from the content, with its detail, rights and an
 * action button in that order.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ScenarioCard(
    content: ScenarioCardContent,
    action: ChatAction,
    modifier: Modifier = Modifier,
) {
    SummaryCardFrame(heading = content.head, modifier = modifier) {
        SummaryDetailView(detail = content.next)
        SummaryRightsView(rights = content.work)
        // The button uses the primary style only while the heading's status is Paused; any other
        // status gets the secondary style.
        SummaryCardAction(
            action = action,
            kind = if (content.head.status == SummaryStatus.Paused) ButtonKind.Primary else ButtonKind.Secondary,
        )
    }
}
