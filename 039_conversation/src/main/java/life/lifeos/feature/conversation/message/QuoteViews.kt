package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler

import life.lifeos.core.contracts.QuotedMessage
import life.lifeos.core.designsystem.MarkQuote
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.QuotedText
import life.lifeos.feature.conversation.model.LinkOpener

// A quoted text block; tapping it opens the quoted source when it has one.
@Composable
fun QuoteBlockView(quote: QuotedText) {
    val uriHandler = LocalUriHandler.current
    // Remember the open action per handler and source path so recomposition keeps the same lambda;
    // a quote without a source path opens nothing.
    val source = quote.sourcePath
    // The callback opens the chat URL built from the source path through the current URI handler.
    val onOpen = source?.let { key -> remember(uriHandler, key) { { uriHandler.openUri(LinkOpener.chatUrl(key)) } } }
    // Quote lines are joined with single spaces, so the quote's line breaks are not kept; an empty
    // line list gives an empty body.
    MarkQuote(quote.author, quote.lines.joinToString(" "), "message-quote-source", onOpen = onOpen)
}

// A reply lead at the message top: an excerpt of the quoted message, or a deleted placeholder that cannot be opened.
@Composable
fun ReplyLeadView(reply: QuotedMessage, onOpen: () -> Unit) {
    // For a deleted reply the excerpt is never shown and onOpen is dropped, even when the caller
    // passes one.
    MarkQuote(reply.authorName, if (reply.deleted) text(StringKeys.conversationMessageDeleted) else reply.excerpt, "message-reply-source", onOpen = if (!reply.deleted) onOpen else null)
}
