/*
 * Suspending function object that reports a rolled-back pending reaction to the timeline
 * directory.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.sync.PendingReaction
import life.lifeos.core.sync.TimelineDirectory

class ReactionRolledBackRef(
    private val directory: TimelineDirectory,
) : suspend (PendingReaction) -> Unit {
    override suspend fun invoke(reaction: PendingReaction) {
        directory.reactionRolledBack(reaction)
    }
}
