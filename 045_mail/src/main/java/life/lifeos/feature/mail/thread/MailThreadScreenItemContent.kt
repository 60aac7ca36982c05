package life.lifeos.feature.mail.thread

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.MailMessage

private class MailThreadScreenItemContent(
    private val items: List<MailMessage>,
    private val messages: MessageHandlers,
    private val state: ThreadState,
    private val phase: ThreadPhase,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val message = items[index]
        MailMessageView(
            message = message,
            actions = MessageActions(
                onReply = remember(messages, message) { { messages.onReply(message, it) } },
                onDownload = remember(messages, message) { { messages.onDownload(message) } },
                downloading = state.downloading,
                partial = (phase as ThreadPhase.Ready).partial(message),
                onShowHtml = remember(messages, message) { { messages.onShowHtml(message, it) } },
                htmlOnline = (phase as ThreadPhase.Ready).htmlOnline(message),
            ),
        )
    }
}
