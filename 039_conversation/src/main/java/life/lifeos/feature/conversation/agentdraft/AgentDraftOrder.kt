/*
 * Decides whether an agent-draft artifact in a room's message list has been replaced by a later
 * draft.
 */
package life.lifeos.feature.conversation.agentdraft

import life.lifeos.core.artifacts.ArtifactMime
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage

object AgentDraftOrder {
    // A draft is superseded once a later message carries a different draft artifact.
    fun isSuperseded(messages: List<RoomMessage>, artifactId: String): Boolean {
        // Only the first message carrying the artifact counts; if no message carries it, the draft
        // is not superseded.
        val index = messages.indexOfFirst { message -> message.artifacts.orEmpty().any { it.id == artifactId } }
        if (index < 0) return false
        return messages.drop(index + 1).any { message ->
            message.artifacts.orEmpty().any { it.id != artifactId && isDraft(it) }
        }
    }
    /**
     * The mime type is made canonical before the exact string comparison.
     */
    fun isDraft(artifact: RoomArtifact): Boolean =
        ArtifactMime.canonical(artifact.mime) == "application/vnd.lifeos.agent-draft+json"
}
