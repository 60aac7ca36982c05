/*
 * Pairs a button label with its AnswerUiAction; both fields are required in JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerUiButton(
    @SerialName("action") val action: AnswerUiAction,
    @SerialName("label") val label: String,
)
