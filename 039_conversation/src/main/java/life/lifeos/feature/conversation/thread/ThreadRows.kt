package life.lifeos.feature.conversation.thread

import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AuthorLabels
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.ThreadState
import life.lifeos.feature.conversation.logic.TimelineInput
import life.lifeos.feature.conversation.logic.TimelineLayout

/**
 * Folds the thread's state into the one row sequence the lazy list renders: the root with its
 * replies header, a "load earlier" control when more history remains, a note when there are no
 * replies, and then the replies as laid out by [TimelineLayout].
 */
object ThreadRows {

    /**
     * Row order is fixed: label, root, replies header, load-earlier control, empty note, then
     * replies.
     */
    fun of(state: ThreadState, loadingOlder: Boolean, day: (String) -> String): List<ThreadRow> = buildList {
        add(ThreadRow.RootLabel)
        // The root has no message before it, so it starts its own group with no previous body.
        add(ThreadRow.Root(MessagePlacement.of(state.root, series = null, showsAuthor = true)))
        if (state.messages.isNotEmpty()) {
            // The reply count is shown only once the whole history is loaded.
            val count = if (state.olderThan == null) state.messages.size else null
            add(ThreadRow.Replies(count))
        }
        // A non-null olderThan means earlier history remains to be fetched.
        if (state.olderThan != null) add(ThreadRow.Older(loading = loadingOlder))
        if (state.messages.isEmpty()) {
            add(
                ThreadRow.Note(
                    text = StringKeys.conversationThreadHistoryEmpty,
                    key = "empty-note",
                ),
            )
        }
        // A thread shows only messages, with no events or receipts.
        val input = TimelineInput(
            messages = state.messages,
            executions = emptyList(),
            pending = emptyList(),
            authors = AuthorLabels.Everyone,
        )
        TimelineLayout.items(input, day).forEach { add(ThreadRow.Item(it)) }
    }
}
