/*
 * Shows a message's whole body in a dismissible sheet, split into pages by
 * MessageExcerpt.fullPages. Both short overloads call the full one: the message overload turns
 * markup on and passes the message's stored mentions, and the plain overload turns markup off.
 * With markup on, the body is parsed on a background dispatcher. Until that result arrives the
 * list shows a loading row, then markup pages on success or the plain chunks on failure. A closing
 * notice is added whenever the pages were truncated.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MarkupBlock
import life.lifeos.feature.conversation.logic.MarkupCut
import life.lifeos.feature.conversation.logic.MarkupPages
import life.lifeos.feature.conversation.logic.MessageExcerpt
import life.lifeos.feature.conversation.logic.MessageMarkup
import life.lifeos.feature.conversation.logic.StoredMentions

/**
 * Sheet showing the full text of a message, paginated and selectable.
 */
@Composable
fun FullTextSheet(
    message: RoomMessage,
    onDismiss: () -> Unit,
) {
    // Mentions are read from the message itself, so markup can resolve them.
    FullTextSheet(
        key = message.id,
        fullText = message.text,
        stored = StoredMentions(message),
        markup = true,
        onDismiss = onDismiss,
    )
}

/** Plain-text variant: the full body without markup parsing. */
@Composable
fun FullTextSheet(
    key: String,
    fullText: String,
    onDismiss: () -> Unit,
) {
    // No mentions are stored, and markup is off, so no parsing ever starts.
    FullTextSheet(key, fullText, StoredMentions.none, markup = false, onDismiss)
}

@Composable
fun FullTextSheet(
    key: String,
    fullText: String,
    stored: StoredMentions,
    markup: Boolean,
    onDismiss: () -> Unit,
) {
    // Keyed on key and text, so recomposition does not split the body again.
    val pages = remember(key, fullText) { MessageExcerpt.fullPages(fullText) }
    // A truncated body may end inside an open markup block: balance it within the limit.
    val body = remember(pages) {
        // Balancing applies only when markup is on and the body was cut; otherwise the page text
        // is parsed unchanged.
        if (markup && pages.truncated) MarkupCut.balancedWithin(pages.text, 262144) else pages.text
    }
    // Markup is parsed off the main thread; a failure falls back to the plain chunks.
    val parsed by produceState<Result<List<List<MarkupBlock>>>?>(null, body, stored, markup) {
        // State starts as null and restarts whenever body, stored or markup changes, which resets
        // the list to its loading row.
        value = if (markup) withContext(Dispatchers.Default) {
            try {
                Result.success(MarkupPages.of(MessageMarkup.blocks(body, stored)))
            } catch (e: CancellationException) {
                // Cancellation propagates instead of counting as a parse failure.
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
        } else {
            // This empty success is never rendered, because the !markup branch below is checked
            // first.
            Result.success(emptyList<List<MarkupBlock>>())
        }
    }
    LifeOSSheet(
        onDismiss = onDismiss,
        modifier = Modifier.testTag("message-full-text"),
        style = SheetStyle(),
        head = SheetHead(text(StringKeys.nativeConversationMessageFullTitle)),
    ) {
        // One selection container spans every row, so a selection can run across pages.
        SelectionContainer(Modifier.fillMaxWidth()) {
            LazyColumn(
                modifier = Modifier.testTag("message-full-text-pages"),
                contentPadding = PaddingValues(Spacing.step4),
            ) {
                val ready = parsed
                // Order matters here: null means parsing is still running, and a failed result
                // shows the plain chunks instead.
                when {
                    !markup -> plainChunks(pages.chunks)
                    ready == null -> parsing()
                    ready.isSuccess -> markupPages(ready.getOrThrow())
                    else -> plainChunks(pages.chunks)
                }
                // Added after whichever branch ran, so the notice always sits at the end.
                if (pages.truncated) truncated()
            }
        }
    }
}

private fun LazyListScope.parsing() {
    item {
        PlainText(text(StringKeys.nativeConversationMessageFullLoading))
    }
}

private fun LazyListScope.markupPages(pages: List<List<MarkupBlock>>) {
    // Each parsed page becomes one lazy item, looked up by index.
    items(pages.size) { index ->
        MessageTextView(pages[index])
    }
}

private fun LazyListScope.plainChunks(chunks: List<String>) {
    items(chunks) { chunk ->
        PlainText(chunk)
    }
}

private fun LazyListScope.truncated() {
    item {
        // Marks that the text above was cut.
        PlainText(text(StringKeys.nativeConversationMessageFullTruncated))
    }
}

@Composable
private fun PlainText(chunk: String) {
    // Plain rows use the body style recoloured with the ink colour.
    BasicText(text = chunk, style = textStyle(TextStyle.Body).copy(color = Palette.ink))
}
