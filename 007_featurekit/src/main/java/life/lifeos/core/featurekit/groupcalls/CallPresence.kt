package life.lifeos.core.featurekit.groupcalls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.groupcalls.GroupCall

/**
 * What the precedence rule resolves to.
 *
 * Exactly one call surface can occupy the phone screen at a time: a **group** call sits
 * **above** the 1:1 call.
 */
enum class CallPresence {
    None,

    /** A 1:1 ring, incoming and unanswered. */
    Ringing,

    /** A group call is the foreground, fullscreen. */
    Expanded,

    /** A 1:1 call that is neither ringing nor minimized, fullscreen. */
    ExpandedDirect,

    /** The call continues minimized. */
    Minimized;

    /** Whether the call surface covers the screen content. */
    val coversContent: Boolean
        get() = this == Expanded || this == ExpandedDirect

    companion object {
        /**
         * End reasons after which an unanswered incoming call still counts as ringing.
         */
        private val quietRingEnds = setOf(
            CallEnd.Declined,
            CallEnd.DeclinedElsewhere,
            CallEnd.AnsweredElsewhere,
            CallEnd.RemoteEnded,
        )

        /**
         * The branch order is the precedence rule. Any group call hides the 1:1 call, even a
         * ringing one. A minimized 1:1 call reads Minimized before rings is consulted.
         */
        fun of(oneToOne: ActiveCall?, group: GroupCall?): CallPresence = when {
            group != null -> if (group.minimized) Minimized else Expanded
            oneToOne == null -> None
            oneToOne.minimized -> Minimized
            rings(oneToOne) -> Ringing
            else -> ExpandedDirect
        }

        /**
         * Presence as a flow.
         */
        fun watch(
            oneToOne: Flow<ActiveCall?>,
            group: Flow<GroupCall?>,
        ): Flow<CallPresence> = combine(oneToOne, group) { call, room -> of(call, room) }

        /**
         * True while a ring is owed an answer — including when the ring has ended
         * *quietly* without the call having connected.
         */
        fun rings(call: ActiveCall): Boolean {
            // Outgoing calls never count as ringing.
            if (!call.incoming) return false
            val phase = call.phase
            // An incoming call ended for a listed reason, before ever connecting, stays Ringing.
            // Any other end reason, or a call that connected, does not.
            return phase == ActiveCall.Phase.Ringing ||
                (phase is ActiveCall.Phase.Ended && call.connectedAt == null && phase.reason in quietRingEnds)
        }
    }
}
