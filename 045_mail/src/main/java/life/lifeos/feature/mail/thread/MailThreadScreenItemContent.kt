/*
 * Renders one message of a mail thread as a lazy-list item, binding download, HTML-opening and
 * save callbacks from the handlers to that message and reading its partial and HTML-online flags
 * from the phase.
 */
package life.lifeos.feature.mail.thread

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.MailMessage

internal class MailThreadScreenItemContent(
    private val items: List<MailMessage>,
    private val messages: MessageHandlers,
    private val state: ThreadState,
    private val phase: ThreadPhase,
) {
    /**
     * Requires phase to be ThreadPhase.Ready, since both casts below throw otherwise.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val message = items[index]
        // Each callback is remembered per handlers and message pair, so recomposition reuses the
        // same lambda until either changes.
        MailMessageView(
            message = message,
            actions = MessageActions(
                download = remember(messages, message) { { messages.download(message, it) } },
                openHtml = remember(messages, message) { { messages.openHtml(message) } },
                downloading = state.downloading,
                partial = (phase as ThreadPhase.Ready).partial(message),
                save = remember(messages, message) { { messages.save(message, it) } },
                htmlOnline = (phase as ThreadPhase.Ready).htmlOnline(message),
            ),
        )
    }
}
