/*
 * Carries a navigation entry's beta flag, attention count and failure text, and draws at most one
 * attention badge from them. A failure takes precedence and shows an alert badge described by the
 * failure text; otherwise a positive count shows a counted badge. The badge tone is muted when the
 * entry is selected and accent otherwise.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

class NavigationStatus(
    val beta: Boolean = false,
    val attentionCount: Int? = null,
    val failure: String? = null,
)

@Composable
@Suppress("LongMethod")
fun NavigationAttention(status: NavigationStatus, testId: String, selected: Boolean = false) {
    val count = status.attentionCount
    val tone = if (selected) BadgeTone.Muted else BadgeTone.Accent
    when {
        status.failure != null -> Badge(
            icon = IconName.ALERT,
            tone = tone,
            modifier = Modifier
                .testTag("$testId-attention-error")
                .semantics { contentDescription = status.failure },
        )
        // A count of 0, a negative count or null draws nothing.
        count != null && count > 0 -> {
            // Fills the count placeholder so screen readers hear the localized total.
            val label = text(StringKeys.nativeNavigationAttentionCount, mapOf("count" to count))
            Badge(
                count = count,
                tone = tone,
                modifier = Modifier
                    .testTag("$testId-attention")
                    .semantics { contentDescription = label },
            )
        }
    }
}
