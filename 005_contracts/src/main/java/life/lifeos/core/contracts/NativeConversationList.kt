/*
 * Wraps conversations serialized by kotlinx.serialization under the JSON key "conversations".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeConversationList(@SerialName("conversations") val conversations: List<NativeConversation>)
