/*
 * Describes one agent as a kotlinx.serialization record whose JSON keys are fixed by SerialName,
 * so renaming a Kotlin property leaves the wire format unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults, such as id, prompt and status, must be present when decoding or
 * deserialization fails, while the nullable ones with null defaults may be absent.
 */
@Serializable
data class AgentDetail(
    @SerialName("avatarRevision") val avatarRevision: String? = null,
    @SerialName("createdAt") val createdAt: String,
    // Always encoded, even when null.
    @SerialName("deletedAt") @EncodeDefault val deletedAt: String? = null,
    @SerialName("errorCode") @EncodeDefault val errorCode: String? = null,
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
    @SerialName("origin") val origin: AgentOrigin? = null,
    @SerialName("prompt") val prompt: String,
    @SerialName("revision") val revision: String,
    @SerialName("roomId") val roomId: String,
    @SerialName("soul") val soul: String? = null,
    @SerialName("status") val status: AgentStatus,
    @SerialName("toolsets") val toolsets: List<String>? = null,
)
