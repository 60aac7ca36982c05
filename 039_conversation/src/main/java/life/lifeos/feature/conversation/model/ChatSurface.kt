package life.lifeos.feature.conversation.model

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.conversation.logic.ChatPlace

/** A surface that shows a [ChatPlace]. */
interface ChatSurface {
    val place: ChatPlace
    val services: AppServices

    /** Scope the surface's work is launched from. */
    val scope: CoroutineScope

    /** Whether this surface holds the message. */
    fun holds(messageId: String): Boolean

    /** Moves the surface's focus to the message. */
    fun focusOn(messageId: String)

    /** Brings the chat forward. Null = the message's chat is this one already. */
    fun showInChat(messageId: String?)
}
