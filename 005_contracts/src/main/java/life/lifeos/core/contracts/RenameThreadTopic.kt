/*
 * Single-string payload for kotlinx.serialization; @SerialName keeps its serialized key "name"
 * even if the Kotlin property is renamed.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RenameThreadTopic(@SerialName("name") val name: String)
