/*
 * Defines one room message as an immutable value that kotlinx.serialization maps to and from an
 * object keyed by the exact names in each SerialName. Decoding gives every absent optional key a
 * null value. It never needs to tell an absent key from an explicit null. The role, completion,
 * onboarding step, steps and suggestions fields are read and written by the serializers named on
 * them rather than by the generated ones. Continuation and replacedBy share one type, so both hold
 * the same shape of reference.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only author, createdAt, id, role, sequence and text have no default, so decoding fails with a
 * missing-field error when any of those keys is absent. The other properties fall back to null.
 * With Json's default encodeDefaults set to false, properties still at that null default are left
 * out on encode. The createdAt and sequence values stay plain strings, so any ordering done on
 * them compares text rather than numbers or times.
 */
@Serializable
data class RoomMessage(
    @SerialName("addressee")
    val addressee: MessageAddressee? = null,
    @SerialName("addressingHint")
    val addressingHint: MessageAddressingHint? = null,
    @SerialName("answerUi")
    val answerUi: AnswerUiView? = null,
    @SerialName("artifacts")
    val artifacts: List<RoomArtifact>? = null,
    @SerialName("assignment")
    val assignment: MessageAssignment? = null,
    @SerialName("author")
    val author: RoomMessageAuthor,
    @SerialName("call")
    val call: RoomMessageCall? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String? = null,
    @SerialName("command")
    val command: RoomMessageCommand? = null,
    @SerialName("completion")
    @Serializable(with = RoomMessageCompletionSerializer::class)
    val completion: RoomMessageCompletion? = null,
    @SerialName("continuation")
    val continuation: RoomMessageReplacedBy? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("deletedAt")
    val deletedAt: String? = null,
    @SerialName("editedAt")
    val editedAt: String? = null,
    @SerialName("executionId")
    val executionId: String? = null,
    @SerialName("forwardedFrom")
    val forwardedFrom: ForwardedOrigin? = null,
    @SerialName("hasReplies")
    val hasReplies: Boolean? = null,
    @SerialName("id")
    val id: String,
    @SerialName("linkPreview")
    val linkPreview: RoomLinkPreview? = null,
    @SerialName("mentions")
    val mentions: List<MessageMention>? = null,
    @SerialName("mentionsAll")
    val mentionsAll: Boolean? = null,
    @SerialName("modelCalls")
    val modelCalls: ExecutionModelCalls? = null,
    @SerialName("onboardingStep")
    @Serializable(with = OnboardingStepSerializer::class)
    val onboardingStep: OnboardingStep? = null,
    @SerialName("reactions")
    val reactions: List<MessageReactionTally>? = null,
    @SerialName("replacedBy")
    val replacedBy: RoomMessageReplacedBy? = null,
    @SerialName("replyTo")
    val replyTo: QuotedMessage? = null,
    @SerialName("role")
    @Serializable(with = RoomMessageRoleSerializer::class)
    val role: RoomMessageRole,
    @SerialName("sequence")
    val sequence: String,
    @SerialName("serviceEvent")
    val serviceEvent: RoomMessageServiceEvent? = null,
    @SerialName("sources")
    val sources: List<ReplySource>? = null,
    @SerialName("spokenInput")
    val spokenInput: SpokenInput? = null,
    @SerialName("spokenReply")
    val spokenReply: SpokenReplyState? = null,
    @SerialName("steer")
    val steer: MessageSteer? = null,
    @SerialName("steps")
    @Serializable(with = TolerantListSerializer::class)
    val steps: List<RoomExecutionStep>? = null,
    @SerialName("sticker")
    val sticker: MessageSticker? = null,
    @SerialName("suggestions")
    @Serializable(with = TolerantListSerializer::class)
    val suggestions: List<ReplySuggestion>? = null,
    @SerialName("text")
    val text: String,
    @SerialName("threadRootId")
    val threadRootId: String? = null,
    @SerialName("toolCalls")
    val toolCalls: RoomExecutionToolCalls? = null,
    @SerialName("voice")
    val voice: VoiceTranscript? = null,
    @SerialName("voiceModeReply")
    val voiceModeReply: VoiceModeReply? = null,
    @SerialName("voiceSession")
    val voiceSession: RoomMessageVoiceSession? = null,
)
