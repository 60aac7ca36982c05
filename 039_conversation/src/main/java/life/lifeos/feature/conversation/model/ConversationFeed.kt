/*
 * Turns a room's timeline state into the ordered rows the conversation list draws. items drops
 * thread replies, overlays pending reactions, can hide agent assignments, and lays out what
 * remains. divided then inserts the unread divider, GapPlacement places the gap, and an onboarding
 * end is appended. reach says where a first unread message that is not loaded may be found.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.logic.AgentAssignments
import life.lifeos.feature.conversation.logic.AuthorLabels
import life.lifeos.feature.conversation.logic.GapPlacement
import life.lifeos.feature.conversation.logic.OnboardingEnd
import life.lifeos.feature.conversation.logic.OnboardingRoom
import life.lifeos.feature.conversation.logic.ReactionToggle
import life.lifeos.feature.conversation.logic.TimelineInput
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.TimelineLayout
import life.lifeos.feature.conversation.logic.UnreadDivider
import life.lifeos.feature.conversation.logic.UnreadReach

/** The conversation's feed: the room's main history laid out as the rows the list shows. */
object ConversationFeed {
    /**
     * The rows for [sources], oldest first: the laid-out history with the pending reactions shown,
     * the unread divider above the first unread message, the gap banner, and the onboarding end.
     * Without a timeline state only the unsent messages show.
     */
    fun items(sources: FeedSources, dayOf: (String) -> String): List<TimelineItem> {
        // Before the timeline has any state, only the unsent messages show, with no divider, gap
        // or onboarding end.
        val state = sources.state ?: return sources.pending.map(TimelineItem::Pending)
        // The room from sources takes precedence over the timeline's own room.
        val room = sources.room ?: state.room
        // Thread replies live in their threads, not in the room's feed.
        val main = state.messages.filter { it.threadRootId == null }
        val shown = ReactionToggle.overlaid(main, sources.reactions)
        // Hiding assignments returns both the messages and the executions, so the pair goes on
        // together from here.
        val (messages, executions) = if (sources.hidesAssignments) {
            AgentAssignments.withoutAssignments(shown, state.executions.values.toList())
        } else {
            shown to state.executions.values.toList()
        }
        val laid = TimelineLayout.items(
            TimelineInput(
                messages = messages,
                executions = executions,
                pending = sources.pending,
                authors = AuthorLabels.of(room),
                currentExecutionId = state.currentExecutionId,
                waiting = sources.waiting,
            ),
            dayOf,
        )
        // The divider goes in before the gap is placed, so GapPlacement sees it among the rows.
        val items = GapPlacement.placing(divided(laid, sources.firstUnreadId), state.gap)
        val end = OnboardingRoom.feedEnd(sources.onboarding, room, state.executions.values)
        return if (end == null) items else items + OnboardingEnd(end)
    }

    /** [items] with the unread divider right above the first unread message, when it is shown. */
    fun divided(items: List<TimelineItem>, firstUnreadId: String?): List<TimelineItem> {
        val unread = firstUnreadId ?: return items
        // Only message rows match; when the unread message is not loaded, the rows come back
        // unchanged.
        val index = items.indexOfFirst { it is TimelineItem.Message && it.id == unread }
        if (index < 0) return items
        // For rows [A, B, C] with B unread at index 1, this gives [A, divider, B, C].
        return items.subList(0, index) + UnreadDivider + items.subList(index, items.size)
    }

    /**
     * Where an unread message missing from the loaded history may be: unknown until the room has
     * opened, then in the gap, in older pages, or nowhere.
     */
    fun reach(opened: Boolean, state: TimelineState?): UnreadReach = when {
        !opened || state == null -> UnreadReach.Pending
        // An open gap wins over older pages, so a state with both reports Gap.
        state.gap?.open == true -> UnreadReach.Gap
        state.olderThan != null -> UnreadReach.Older
        else -> UnreadReach.Gone
    }
}
