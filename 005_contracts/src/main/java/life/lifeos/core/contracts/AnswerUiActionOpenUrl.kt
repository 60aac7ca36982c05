/*
 * Action variant that carries one URL, stored under the JSON key "url".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AnswerUiActionOpenUrl(
    @SerialName("url")
    val url: String
) : AnswerUiAction
