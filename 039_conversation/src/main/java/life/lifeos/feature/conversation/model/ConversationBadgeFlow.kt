/*
 * Exposes an untyped upstream flow as a flow of badge statuses; each collect call subscribes to
 * the source anew.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.designsystem.AgentBadgeStatus

/**
 * 上流フローの各値を [AgentBadgeStatus] に変換して流すフロー。
 */
class ConversationBadgeFlow(
    private val source: Flow<Any?>,
    private val model: ConversationModel,
) : Flow<AgentBadgeStatus> {
    override suspend fun collect(collector: FlowCollector<AgentBadgeStatus>) {
        // The downstream collector and the model go into BadgeStatusCollector, which receives
        // every upstream value.
        source.collect(BadgeStatusCollector(collector, model))
    }
}
