package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Receipt for a native chat command, tied to the catalog revision and command id it was issued against.
@Serializable
data class NativeChatCommandReceipt(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("code")
    val code: String? = null,
    @SerialName("commandId")
    val commandId: String,
    @SerialName("id")
    val id: String,
    @SerialName("output")
    val output: String? = null,
    @SerialName("result")
    val result: NativeChatCommandResult? = null,
    @SerialName("status")
    val status: TaskProposalStatus,
    @SerialName("transcriptRevision")
    val transcriptRevision: String? = null,
)
