package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Stable

import java.util.HashSet

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.SequenceOrder

/**
 * The arrivals this open scope of the chat has SEEN — only a message that arrives after the chat
 * was opened is claimed for a live reveal; anything older comes on at once.
 *
 * Claims by sequence: [opened] anchors at the newest message the timeline has, and a message is
 * claimed when its sequence comes after that anchor. Each id is claimed at most once.
 */
@Stable
class AnswerArrivals(
    /** The newest message the timeline has loaded, for defining "before this open". */
    private val latest: () -> RoomMessage?,
) {
    private val shown = HashSet<String>()

    /** Sequence of the newest message when this open was anchored — later messages reveal.
     *  `null` until [opened]. */
    private var since: String? = null

    /**
     * Anchor the reveal at the newest message the timeline has, or at [NOTHING] when it has none.
     * Does nothing once anchored.
     */
    fun opened() {
        if (since == null) since = latest()?.sequence ?: NOTHING
    }

    /** True the first time a message this open should reveal is claimed; false to render it settled. */
    fun claims(message: RoomMessage): Boolean {
        // The id is recorded before the anchor check, so a message that first rendered settled
        // never reveals later.
        if (!shown.add(message.id)) return false
        // A claim before opened anchors the open right then, and that message renders settled.
        val from = since ?: return false.also { opened() }
        // The comparison is strict, so the anchor message itself renders settled.
        return SequenceOrder.less(from, message.sequence)
    }

    private companion object {
        /** Anchor used when the timeline has no message yet. */
        const val NOTHING = "0"
    }
}
