/*
 * Serializable record that pairs one thread id with the list of label ids given for that thread.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailThreadLabels(
    @SerialName("labelIds")
    val labelIds: List<String>,
    @SerialName("threadId")
    val threadId: String,
)
