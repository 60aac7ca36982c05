/*
 * Models the payload for sending a message to a room, using kotlinx.serialization, with each
 * property mapped to a JSON key of the same name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientRequestId and text have no default, so decoding input that lacks either key fails,
 * while every other missing key decodes as null; null therefore means "not given", not false or
 * empty.
 */
@Serializable
data class SendRoomMessage(
    @SerialName("artifactContext")
    val artifactContext: ArtifactContextRef? = null,
    @SerialName("attachmentIds")
    val attachmentIds: List<String>? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("ephemeral")
    val ephemeral: Boolean? = null,
    @SerialName("invokeAgentId")
    val invokeAgentId: String? = null,
    @SerialName("linkPreview")
    val linkPreview: Boolean? = null,
    @SerialName("mentionAll")
    val mentionAll: Boolean? = null,
    @SerialName("mentions")
    val mentions: List<String>? = null,
    @SerialName("replyToMessageId")
    val replyToMessageId: String? = null,
    @SerialName("speakReply")
    val speakReply: Boolean? = null,
    @SerialName("stickerId")
    val stickerId: String? = null,
    @SerialName("text")
    val text: String,
    @SerialName("threadRootId")
    val threadRootId: String? = null,
    @SerialName("uiApply")
    val uiApply: UiApply? = null,
)
