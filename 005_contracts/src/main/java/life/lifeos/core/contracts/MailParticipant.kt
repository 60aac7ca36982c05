/*
 * Serializable mail participant whose isSelf flag is written and read under the JSON key "self".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailParticipant(val name: String, @SerialName("self") val isSelf: Boolean)
