/*
 * Serializable push reply input: the action credential plus the reply text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class PushReplyActionInput(val actionCredential: String, val text: String)
