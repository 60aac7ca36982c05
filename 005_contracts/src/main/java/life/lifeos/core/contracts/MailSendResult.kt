/*
 * Serializable pair of a message id and the thread id it belongs to.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MailSendResult(val messageId: String, val threadId: String)
