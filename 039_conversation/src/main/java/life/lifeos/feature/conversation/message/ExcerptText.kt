package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.BubbleReadMore
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.BubbleMarkup
import life.lifeos.feature.conversation.logic.StoredMentions

/**
 * A message body rendered as an excerpt, with a trailing "read more" action
 * when the text was cut. Blocks are rendered only when the excerpt yields any.
 */
@Composable
internal fun ExcerptText(
    fullText: String,
    stored: StoredMentions,
    expand: ExcerptExpand,
) {
    // Recomputed only when the full text changes.
    val excerpt = remember(fullText) { BubbleMarkup.excerpt(fullText) }
    // Keyed on stored as well, so changed mention data rebuilds blocks for unchanged excerpt text.
    val blocks =
        remember(excerpt, stored) {
            BubbleMarkup.blocks(excerpt.text, stored)
        }
    // A cut excerpt that yields no blocks still shows the read-more action below.
    if (blocks.isNotEmpty()) MessageTextView(blocks)
    if (excerpt.cut) {
        BubbleReadMore(
            ChatAction(
                label = text(StringKeys.conversationChannelFeedReadMore),
                testId = expand.testId,
                perform = expand.onClick,
            ),
        )
    }
}
