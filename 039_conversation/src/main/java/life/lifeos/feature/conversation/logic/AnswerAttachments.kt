/*
 * Wraps one message's artifacts. held records which of them the answer's tree may hold, and groups
 * picks the ones a tree names, in the tree's order, as a single group keyed by the message id.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.UiAttachmentGroup
import life.lifeos.core.artifacts.UiHeldAttachments
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage

/** The artifacts one answer holds, as its tree may lock to them and draw them. */
class AnswerAttachments private constructor(
    private val messageId: String,
    private val artifacts: List<RoomArtifact>,
) {
    /** What the answer's tree is granted to hold. */
    val held: UiHeldAttachments = UiHeldAttachments.of(artifacts)

    /**
     * The held artifacts named by [ids], in the order of [ids], as one group under the message;
     * empty when none of them is held.
     */
    fun groups(ids: List<String>): List<UiAttachmentGroup> {
        // Only artifacts whose id is in held.files can be named; the rest are ignored.
        val byId = artifacts.filter { it.id in held.files }.associateBy { it.id }
        // distinct drops repeated ids and unknown ids are skipped, so ids [b, a, b, x] with a and
        // b held give [b, a].
        val named = ids.distinct().mapNotNull(byId::get)
        return if (named.isEmpty()) emptyList() else listOf(UiAttachmentGroup(messageId, named))
    }

    companion object {
        /**
         * A message whose artifacts are null gets an empty list, so groups always returns empty
         * for it.
         */
        fun of(message: RoomMessage): AnswerAttachments =
            AnswerAttachments(message.id, message.artifacts.orEmpty())
    }
}
