package life.lifeos.feature.conversation.model

import life.lifeos.core.network.ApiError

/**
 * Result of a single forward attempt: forwarded, refused, or unconfirmed.
 */
sealed interface ForwardOutcome {
    /** The forward succeeded; carries the resulting message id. */
    data class Forwarded(val messageId: String) : ForwardOutcome

    /** The forward was refused; carries the error. */
    data class Refused(val error: ApiError) : ForwardOutcome

    /** The forward could not be confirmed; carries the error. */
    data class Unconfirmed(val error: ApiError) : ForwardOutcome
}
