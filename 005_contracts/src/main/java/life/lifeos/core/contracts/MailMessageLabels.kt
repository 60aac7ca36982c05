/*
 * Serializable record tying a message and its thread to a list of label ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MailMessageLabels(
    val labelIds: List<String>,
    val messageId: String,
    val threadId: String,
)
