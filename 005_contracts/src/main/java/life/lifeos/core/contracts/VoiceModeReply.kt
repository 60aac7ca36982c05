/*
 * Reply carrying only a sessionId string, marked for kotlinx serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeReply(val sessionId: String)
