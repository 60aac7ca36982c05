package life.lifeos.feature.conversation.message

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactNotice
import life.lifeos.core.artifacts.SitePhase
import life.lifeos.core.artifacts.saveToFiles
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ScreenMoves
import life.lifeos.feature.conversation.logic.ShownSuggestion
import life.lifeos.feature.conversation.logic.SuggestionMove
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * For one tapped suggestion: which move it is, and what that move runs.
 *
 * Artifact moves go through the artifact presenter or the clipboard; screen moves go
 * through [ScreenMoves].
 */
internal class SuggestionRunner(
    private val model: ConversationModel,
    private val services: AppServices,
    private val scope: CoroutineScope,
) {
    private val presenter = services.artifacts.services.presenter
    /**
     * The navigator is passed as a lambda, so ScreenMoves reads services.navigator when a move
     * runs rather than once here.
     */
    private val screens = ScreenMoves({ services.navigator }, services.taskViewFocus)

    /** [busy] gets the suggestion's id while a download or share runs, then `null`. */
    fun run(message: RoomMessage, suggestion: ShownSuggestion, busy: (String?) -> Unit) {
        val roomId = model.roomId
        // Reply and PublishSite run nothing in this class.
        when (val move = suggestion.move) {
            is SuggestionMove.Reply -> Unit

            is SuggestionMove.Open -> presenter.open(move.artifact, roomId, message.id)

            is SuggestionMove.Download -> waiting(suggestion.id, busy) {
                presenter.saveToFiles(listOf(move.artifact), roomId)
            }

            is SuggestionMove.Share -> waiting(suggestion.id, busy) {
                presenter.share(move.artifact, roomId)
            }

            is SuggestionMove.CopyLink -> copyLink(move.artifact, roomId)

            is SuggestionMove.PublishSite -> Unit

            SuggestionMove.OpenAgentCreate,
            SuggestionMove.OpenTasksScheduled,
            -> screens.open(move)
        }
    }

    private fun copyLink(artifact: RoomArtifact, roomId: String) {
        // A room with no entry in the sites map is passed as null. Any phase other than Published
        // means there is no link.
        val phase = SitePhase.of(services.sites.rooms.value[roomId], artifact)
        val published = phase as? SitePhase.Published
        if (published == null) {
            // No published site for this artifact, so there is no link to copy.
            services.logger.warning("reply_suggestion_link_missing", mapOf("artifact" to artifact.id))
            return
        }
        // copy reports success as a Boolean. A false result is shown as a refused notice instead
        // of a link-copied one.
        if (services.clipboard.copy(published.link.url)) {
            presenter.report(ArtifactNotice.Done(StringKeys.conversationArtifactsCardLinkCopied))
        } else {
            presenter.report(ArtifactNotice.Refused(StringKeys.nativeArtifactsSiteCopyFailed))
        }
    }

    /** Runs [block] in [scope] with [busy] set to [id] until it finishes or fails. */
    private fun waiting(id: String, busy: (String?) -> Unit, block: suspend () -> Unit) {
        scope.launch {
            // busy is cleared in finally, so the id is reset even when block throws or the
            // coroutine is cancelled.
            busy(id)
            try {
                block()
            } finally {
                busy(null)
            }
        }
    }
}
