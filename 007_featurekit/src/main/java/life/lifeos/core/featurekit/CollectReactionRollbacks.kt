/*
 * Collects reaction rollbacks from the sync outbox and passes each one to the given handler
 * through ReactionRollbackCollector; invoke stays suspended while the flow is collected.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.featurekit.messenger.ReactionRollbacks

class CollectReactionRollbacks(
    private val appServices: AppServices,
    private val handler: ReactionRollbacks,
) {
    suspend operator fun invoke() {
        appServices.sync.outbox.reactions.rollbacks.collect(
            collector = ReactionRollbackCollector(handler),
        )
    }
}
