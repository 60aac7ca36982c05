/*
 * Reply states: editing, sending, sent, or refused, and only the refused state carries an
 * ApiError.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.network.ApiError

sealed interface ReplyPhase {
    data object Editing : ReplyPhase

    data object Sending : ReplyPhase

    data object Sent : ReplyPhase

    data class Refused(val error: ApiError) : ReplyPhase
}
