/*
 * Serializable UiAction carrying one message string under the key message.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiActionToAssistant(
    @SerialName("message")
    val message: String,
) : UiAction
