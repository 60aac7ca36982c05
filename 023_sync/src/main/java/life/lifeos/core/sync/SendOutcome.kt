package life.lifeos.core.sync

import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.network.ApiError

/**
 * The synchronous result of POSTing a Room message.
 */
sealed interface SendOutcome {
    /** Not sent yet: queued. */
    data object Queued : SendOutcome

    /** Accepted: [Accepted.accepted] carries the accepted message. [Accepted.requestId] is the synchronous echo. */
    data class Accepted(
        val accepted: AcceptedRoomMessage,
        override val requestId: String? = null,
    ) : SendOutcome

    /** Transient: the outcome is not known. */
    data object Uncertain : SendOutcome

    /** Refused: carries the typed api error. */
    data class Refused(
        val error: ApiError,
        override val requestId: String? = null,
    ) : SendOutcome

    /** The client request id echo when the outcome has one. */
    val requestId: String? get() = null
}
