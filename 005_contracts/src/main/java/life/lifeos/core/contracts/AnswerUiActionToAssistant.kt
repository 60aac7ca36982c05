/*
 * Action variant that carries one message string, stored under the JSON key "message".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AnswerUiActionToAssistant(
    @SerialName("message")
    val message: String
) : AnswerUiAction
