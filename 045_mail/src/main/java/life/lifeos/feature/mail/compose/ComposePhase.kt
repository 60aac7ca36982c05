package life.lifeos.feature.mail.compose

import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.network.ApiError

/** Whether the draft is still being written, being sent, sent, or refused. */
sealed interface ComposePhase {
  /** Accepting input. */
  data object Editing : ComposePhase

  /**
   * A send is in flight, with no answer yet.
   */
  data object Sending : ComposePhase

  /**
   * Sent; the result may be absent.
   */
  data class Sent(val result: MailSendResult?) : ComposePhase

  /** The send was refused, with the error that refused it. */
  data class Refused(val error: ApiError) : ComposePhase
}
