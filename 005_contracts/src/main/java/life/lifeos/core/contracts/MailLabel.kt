package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A mail label with its thread counters, optional color and optional role.
 */
@Serializable
data class MailLabel(
    @SerialName("color")
    val color: MailLabelColor? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    val kind: MailLabelKind,
    @SerialName("name")
    val name: String,
    @SerialName("role")
    val role: MailLabelRole? = null,
    @SerialName("threadsTotal")
    val threadsTotal: Long,
    @SerialName("threadsUnread")
    val threadsUnread: Long,
)
