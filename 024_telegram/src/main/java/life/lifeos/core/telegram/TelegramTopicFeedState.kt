package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramForumTopic

/** State of a Telegram forum topic list and what the user may do with it. */
data class TelegramTopicFeedState(
    val dialog: TelegramDialog? = null,
    val topics: List<TelegramForumTopic> = emptyList(),
    val loading: Boolean = false,
    val failure: TelegramReadFailure? = null,
    val canCreate: Boolean = false,
    val canManage: Boolean = false,
    val showsHidden: Boolean = false,
) {
    val view: TelegramTopicView
        get() {
            // Hidden topics stay out, except topic 1 when hidden topics are shown.
            val shown = topics.filterNot { it.hidden && (!showsHidden || it.id.toLong() != 1L) }
            // Order matters: without a dialog nothing else is shown, and a non-empty list outranks
            // loading, so a refresh keeps current topics visible.
            return when {
                dialog == null -> failure?.let(TelegramTopicView::Failed) ?: TelegramTopicView.Opening
                shown.isNotEmpty() -> TelegramTopicView.Topics(shown)
                // Loading shows Opening only while no topic survives the filter.
                loading -> TelegramTopicView.Opening
                else -> TelegramTopicView.Empty
            }
        }
}
