/*
 * Defines, as a sealed set, the actions a chosen suggestion can perform: a text reply, five
 * artifact actions that each carry their target artifact, and two navigation targets that need no
 * data.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomArtifact

/**
 * The action a suggestion performs when chosen.
 */
sealed interface SuggestionMove {
    data class Reply(val text: String) : SuggestionMove
    data class Download(val artifact: RoomArtifact) : SuggestionMove
    data class Share(val artifact: RoomArtifact) : SuggestionMove
    data class Open(val artifact: RoomArtifact) : SuggestionMove
    data class PublishSite(val artifact: RoomArtifact) : SuggestionMove
    data class CopyLink(val artifact: RoomArtifact) : SuggestionMove
    /**
     * As a data object it has a single instance and no payload.
     */
    data object OpenAgentCreate : SuggestionMove
    /** Open the scheduled tasks view. */
    data object OpenTasksScheduled : SuggestionMove
}
