package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.strings.StringKey

/**
 * Keys for answerUi copy that may not yet exist in the dictionaries; resolve them with [pendingText].
 */
internal object UiPendingStrings {
    /**
     * These keys are not validated here; absence only surfaces as null from pendingText.
     */
    val runChatOnly = StringKey("conversation.answerUi.run.chatOnly")
    val chartPartial = StringKey("conversation.answerUi.chart.partial")
}

/** Returns the localized text for [key], or null when the localizer has no entry for it. */
@Composable
@ReadOnlyComposable
fun pendingText(key: StringKey): String? {
    val localizer = LocalLocalizer.current
    // Checking contains first lets callers supply their own fallback copy instead of relying on
    // whatever text returns for an absent key.
    return if (localizer.contains(key)) localizer.text(key) else null
}
