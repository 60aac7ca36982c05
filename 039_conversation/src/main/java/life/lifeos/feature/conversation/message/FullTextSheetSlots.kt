/*
 * Holds the full-text sheet's two fixed lazy-list items as shared lambdas: a muted ellipsis
 * placeholder tagged for tests, and a muted truncation notice in the label style.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Both items read only string keys and palette values, so one instance of each can serve every
 * sheet. The placeholder is a literal "…", while the notice text is looked up by its string key.
 */
internal object FullTextSheetSlots {
    /**
     * Placeholder item shown while parsing; UI tests find this state by its test tag, so keep the
     * tag unchanged.
     */
    internal val parsingLambda: @Composable LazyItemScope.() -> Unit = {
        LifeOSText(
            text = "…",
            style = TextStyle.Label,
            modifier = Modifier.testTag("message-full-text-parsing"),
            color = Palette.inkMuted,
        )
    }

    /**
     * Notice shown after the text; the top padding sets it apart from the item above.
     */
    internal val truncatedLambda: @Composable LazyItemScope.() -> Unit = {
        LifeOSText(
            text = text(StringKeys.nativeConversationMessageFullTruncated),
            style = TextStyle.Label,
            modifier = Modifier.padding(top = Spacing.step3),
            color = Palette.inkMuted,
        )
    }
}
