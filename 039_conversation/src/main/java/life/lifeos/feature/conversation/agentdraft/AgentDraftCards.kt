/*
 * Caches one AgentDraftModel per room, artifact id and sha256, all sharing the given services;
 * forget drops every cached model.
 */
package life.lifeos.feature.conversation.agentdraft

import kotlinx.coroutines.cancelChildren
import life.lifeos.core.contracts.AgentDraftReference
import life.lifeos.core.contracts.AgentDraftSnapshot
import life.lifeos.core.contracts.RoomArtifact

class AgentDraftCards(val services: AgentDraftServices) {
    private val models = mutableMapOf<String, AgentDraftModel>()
    fun model(roomId: String, artifact: RoomArtifact, draft: AgentDraftSnapshot): AgentDraftModel = synchronized(models) {
        // A changed sha256 for the same artifact yields a new model, and the old one stays cached.
        models.getOrPut("$roomId:${artifact.id}:${artifact.sha256}") {
            AgentDraftModel(AgentDraftIdentity(AgentDraftReference(artifact.id, roomId), artifact.sha256), draft, services)
        }
    }
    fun forget() {
        synchronized(models) { models.clear() }
        // Only the children are cancelled, not the scope itself, so later creations can still
        // launch.
        services.creations.coroutineContext.cancelChildren()
    }
}
