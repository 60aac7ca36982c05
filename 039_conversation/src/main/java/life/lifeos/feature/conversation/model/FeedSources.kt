/*
 * Holds the inputs that one feed build reads.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.PendingReaction
import life.lifeos.core.sync.TimelineState

class FeedSources(
    val state: TimelineState?,
    val pending: List<OutgoingMessage>,
    val room: RoomInfo?,
    val waiting: List<String> = emptyList(),
    val firstUnreadId: String? = null,
    val reactions: List<PendingReaction> = emptyList(),
    val hidesAssignments: Boolean = false,
    val onboarding: OnboardingState? = null,
) {
    /**
     * The state, the lists and the room are compared by reference. A new list with the same
     * contents therefore counts as different. firstUnreadId, hidesAssignments and onboarding use
     * ==. The cost of the check does not grow with list size.
     */
    fun same(other: FeedSources) =
        state === other.state &&
        pending === other.pending &&
        room === other.room &&
        waiting === other.waiting &&
        firstUnreadId == other.firstUnreadId &&
        reactions === other.reactions &&
        hidesAssignments == other.hidesAssignments &&
        onboarding == other.onboarding
}
