package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.sync.SendOutcome

/**
 * The one write seam the composer drives.
 */
interface MessageSender {
    /**
     * This may return null. [tracksPending] says whether work continues after it returns.
     */
    suspend fun post(request: SendRoomMessage, voice: Boolean): SendOutcome?

    /** True when `post` may continue asynchronously after it returns. */
    val tracksPending: Boolean
}
