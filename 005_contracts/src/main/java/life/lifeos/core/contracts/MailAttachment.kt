/*
 * Serializable attachment metadata whose serialized keys are fixed by SerialName, so renaming a
 * property leaves the wire format unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailAttachment(
    @SerialName("id")
    val id: String,
    @SerialName("mimeType")
    val mimeType: String,
    @SerialName("name")
    val name: String,
    @SerialName("size")
    val size: Long,
)
