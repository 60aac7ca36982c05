package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Preview of the most recent message in a room.
 */
@Serializable
data class RoomLastMessage(
    /** Display name of the author. */
    @SerialName("authorName")
    val authorName: String,
    /**
     * Call preview. Present only when the preview message carries a call;
     * absent for a normal preview.
     */
    @SerialName("call")
    val call: RoomMessageCall? = null,
    /** True if the message has at least one attachment. */
    @SerialName("hasAttachments")
    val hasAttachments: Boolean,
    /** Message id. */
    @SerialName("id")
    val id: String,
    /**
     * True when this last message is the current user's own.
     */
    @SerialName("isSelf")
    val isSelf: Boolean,
    /**
     * Whether [call] is a voice call. Optional sibling of [call]; null when
     * absent.
     */
    @SerialName("isVoice")
    val isVoice: Boolean? = null,
    /**
     * Peer read-state for this last message. Null when it is unknown or not
     * read yet. [isSelf] says which side it is.
     */
    @SerialName("peerRead")
    val peerRead: Boolean? = null,
    /**
     * System-message preview. When non-null this preview is a domain event;
     * absent for an ordinary text preview.
     */
    @SerialName("serviceEvent")
    val serviceEvent: RoomMessageServiceEvent? = null,
    /** Preview text. */
    @SerialName("text")
    val text: String,
    /**
     * Present only when this preview message carries a voice-session marker;
     * absent for a regular preview.
     */
    @SerialName("voiceSession")
    val voiceSession: RoomMessageVoiceSession? = null,
)
