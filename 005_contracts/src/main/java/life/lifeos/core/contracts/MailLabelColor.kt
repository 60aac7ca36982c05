/*
 * Pairs a mail label's background and text color strings for kotlinx serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailLabelColor(
    @SerialName("background")
    val background: String,
    @SerialName("text")
    val text: String,
)
