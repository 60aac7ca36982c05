package life.lifeos.feature.conversation.model

import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.openDirectChat
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.searchContacts
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.navigation.ChatLink
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.conversation.logic.ChatJump
import life.lifeos.feature.conversation.logic.ChatPath

/**
 * Opens links tapped in a conversation: mention handles, chat locations and web links.
 */
internal class LinkOpener(private val surface: ChatSurface) {

    private val services get() = surface.services

    /** What to do with a tapped link: handled here, discarded, or left to the system. */
    enum class Outcome { Handled, Discarded, System }

    /** Opens a tapped link and reports how it was handled, so the current page takes the matching action. */
    fun open(url: String): Outcome = when {
        url.startsWith("$HANDLE_SCHEME:") -> {
            // Drops the scheme and its colon, 13 + 1 characters, so "lifeos-handle:ana" yields
            // "ana".
            val handle = url.drop(HANDLE_SCHEME.length + 1)
            // The lookup runs in the surface's scope, so this reports Handled before any result.
            // Later outcomes reach the user only as a toast or a new chat.
            surface.scope.launch { openHandle(handle) }
            Outcome.Handled
        }
        // A tapped chat location, `lifeos-chat:<path>`; one that doesn't parse is discarded.
        url.startsWith("$CHAT_SCHEME:") -> ChatPath.parse(url.drop(CHAT_SCHEME.length + 1))?.let {
            open(it)
            Outcome.Handled
        } ?: Outcome.Discarded
        else -> openWeb(url)
    }

    /**
     * Opens a chat location.
     *
     * When it's in the conversation on screen, the transcript focuses or shows the message; otherwise the
     * location is opened elsewhere.
     */
    fun open(link: ChatPath) {
        when (val jump = surface.place.jump(link, surface::holds)) {
            ChatJump.Stay -> Unit
            is ChatJump.FocusHere -> surface.focusOn(jump.messageId)
            is ChatJump.ShowInChat -> surface.showInChat(jump.messageId)
            is ChatJump.Open -> openElsewhere(jump.path)
        }
    }

    /** Resolves a mention handle to a person and opens the direct chat (or an error toast). */
    suspend fun openHandle(handle: String) {
        // Matching ignores case, but the search is sent the handle as typed. Contacts are checked
        // before people, and the first match wins.
        val needle = handle.lowercase()
        // Read before the search suspends, so the logs name the room as it was at the tap.
        val roomId = surface.place.roomId
        // Cancellation propagates; any other failure is wrapped as an ApiError.
        val result = try {
            Result.success(services.messenger.searchContacts(handle))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        result.onSuccess { page ->
            val personId = page.contacts.firstOrNull { it.handle?.lowercase() == needle }?.id
                ?: page.people.firstOrNull { it.handle?.lowercase() == needle }?.id
            if (personId == null) {
                services.toasts.show(failureText(services.localizer, "unknown_person"), ToastCenter.Kind.Error)
                services.logger.warning("mention_person_not_found", mapOf("room" to roomId))
            } else {
                services.openDirectChat(personId)
            }
        }
        result.onFailure { error ->
            val api = error.apiError
            services.toasts.showFailure(api, services.localizer.message(api))
            services.logger.warning("mention_open_failed", mapOf("room" to roomId, "reason" to api.logReason))
        }
    }

    /** Opens a link under a Contour URL in the app; else falls back to the system opener. */
    private fun openWeb(url: String): Outcome {
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            return Outcome.System
        }
        // A URL that fails to parse, or one outside Contour, is left to the system opener.
        if (!services.contour.isContourURL(uri)) return Outcome.System
        // Our own link into the app — open the conversation in place rather than loading it in the web view.
        val route = ChatLink.route(uri) ?: return if (services.ownLinks?.open(uri) == true) Outcome.Handled else Outcome.System
        // Goes through the same jump logic as in-text locations, so a message already on screen is
        // focused rather than reopened.
        open(ChatPath(route.roomId, route.focusMessageId, route.threadRootId))
        return Outcome.Handled
    }

    /**
     * Opens a chat location that isn't on screen.
     *
     * A plain message reference goes to the navigator's message view; anything else (such as a thread
     * reference) is pushed as a conversation route.
     */
    private fun openElsewhere(target: ChatPath) {
        val messageId = target.messageId
        // Only a message without a thread root uses the message view. A room-only or thread
        // location is pushed as a route.
        if (target.threadRootId == null && messageId != null) {
            services.navigator?.showMessage(messageId, target.roomId)
        } else {
            services.navigator?.push(ConversationRoute(target.roomId, target.messageId, target.threadRootId))
        }
    }

    companion object {
        /** The scheme a mention tap carries instead of a web link. */
        const val HANDLE_SCHEME = "lifeos-handle"
        /** The scheme a tap on a chat location carries. */
        const val CHAT_SCHEME = "lifeos-chat"

        /** The in-text URL for a mention. */
        fun handleUrl(handle: String) = "$HANDLE_SCHEME:$handle"

        /** The in-text URL for a chat location. */
        fun chatUrl(path: String) = "$CHAT_SCHEME:$path"
    }

}
