package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Capability-request model. */
@Serializable
public data class CapabilityRequest(
    @SerialName("agentId")
    val agentId: String,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("decidedAt")
    @EncodeDefault
    val decidedAt: String? = null,
    @SerialName("need")
    val need: String,
    @SerialName("reason")
    @EncodeDefault
    val reason: String? = null,
    @SerialName("requestId")
    val requestId: String,
    @SerialName("state")
    @Serializable(with = CapabilityRequestStateSerializer::class)
    val state: CapabilityRequestState,
    @SerialName("suggested")
    @EncodeDefault
    val suggested: String? = null,
    @SerialName("toolsets")
    val toolsets: List<String>,
    @SerialName("why")
    val why: String,
)
