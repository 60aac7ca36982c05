/*
 * Carries the draft, message and thread identifiers as three required serialized strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class MailDraftSaved(@SerialName("draftId") val draftId: String, @SerialName("messageId") val messageId: String, @SerialName("threadId") val threadId: String)
