/*
 * Flow collector that forwards every reaction rollback it receives to the handler. Because emit
 * suspends until the handler returns, rollbacks are handled one at a time and in the order they
 * arrive.
 */
package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.featurekit.messenger.ReactionRollbacks
import life.lifeos.core.sync.ReactionRollback

class ReactionRollbackCollector(
    private val handler: ReactionRollbacks,
) : FlowCollector<ReactionRollback> {
    override suspend fun emit(value: ReactionRollback) {
        handler.handle(value)
    }
}
