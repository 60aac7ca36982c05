/*
 * Declares a kotlinx.serialization model whose properties map one-to-one to fixed serial names, so
 * renaming a Kotlin property leaves the wire format unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the null-defaulted properties may be missing when decoding; canAnswer, choices, id, kind,
 * prompt and status have no default, so input lacking any of them fails to decode. kind and status
 * are handled by their own named serializers instead of the default ones.
 */
@Serializable
public data class RoomExecutionInputRequest(
    @SerialName("answer")
    val answer: RoomExecutionInputRequestAnswer? = null,
    @SerialName("canAnswer")
    val canAnswer: Boolean,
    @SerialName("choices")
    val choices: List<String>,
    @SerialName("command")
    val command: String? = null,
    @SerialName("credential")
    val credential: ExecutionCredentialRequest? = null,
    @SerialName("id")
    val id: String,
    @SerialName("kind")
    @Serializable(with = ExecutionInputKindSerializer::class)
    val kind: ExecutionInputKind,
    @SerialName("multiSelect")
    val multiSelect: Boolean? = null,
    @SerialName("pluginTool")
    val pluginTool: String? = null,
    @SerialName("prompt")
    val prompt: String,
    @SerialName("sample")
    val sample: Boolean? = null,
    @SerialName("screen")
    val screen: ExecutionScreenRequest? = null,
    @SerialName("screenshot")
    val screenshot: Boolean? = null,
    @SerialName("status")
    @Serializable(with = RoomExecutionInputRequestStatusSerializer::class)
    val status: RoomExecutionInputRequestStatus,
    @SerialName("viewerUi")
    val viewerUi: Boolean? = null,
)
