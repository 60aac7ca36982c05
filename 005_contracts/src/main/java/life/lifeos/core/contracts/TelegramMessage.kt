/*
 * Holds one chat message as a kotlinx.serialization record, with wire names pinned by SerialName.
 * Deletion state and the reactions list go through TelegramDeletionSerializer and
 * TolerantListSerializer rather than the default serializers, and the other nested types use their
 * own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, fields marked EncodeDefault, such as album, media and replyTo, are
 * written as null when unset, while other nullable fields, such as call, topicId and ui, are left
 * out. Decoding fails if any field without a default, such as id, text, sentAt, deletion or
 * reactions, is missing.
 */
@Serializable
data class TelegramMessage(@SerialName("album") @EncodeDefault val album: String? = null, @SerialName("call") val call: RoomMessageCall? = null, @SerialName("deletion") val deletion: @Serializable(TelegramDeletionSerializer::class) TelegramDeletion, @SerialName("editable") val editable: Boolean, @SerialName("editedAt") @EncodeDefault val editedAt: String? = null, @SerialName("forward") @EncodeDefault val forward: TelegramForwardOrigin? = null, @SerialName("id") val id: Long, @SerialName("link") @EncodeDefault val link: TelegramLinkPreview? = null, @SerialName("media") @EncodeDefault val media: TelegramMedia? = null, @SerialName("mentioned") val mentioned: Boolean, @SerialName("migratedFrom") val migratedFrom: String? = null, @SerialName("outgoing") val outgoing: Boolean, @SerialName("pinnable") val pinnable: Boolean? = null, @SerialName("protected") val protected: Boolean, @SerialName("reactable") val reactable: Boolean? = null, @SerialName("reactions") val reactions: @Serializable(TolerantListSerializer::class) List<TelegramReaction>, @SerialName("read") val read: Boolean, @SerialName("replyTo") @EncodeDefault val replyTo: TelegramReplyPreview? = null, @SerialName("savedPeer") val savedPeer: String? = null, @SerialName("senderName") @EncodeDefault val senderName: String? = null, @SerialName("senderPeer") @EncodeDefault val senderPeer: String? = null, @SerialName("senderPhoto") @EncodeDefault val senderPhoto: TelegramMediaRef? = null, @SerialName("sentAt") val sentAt: String, @SerialName("service") @EncodeDefault val service: String? = null, @SerialName("serviceInfo") val serviceInfo: TelegramServiceInfo? = null, @SerialName("text") val text: String, @SerialName("topicId") val topicId: Double? = null, @SerialName("ui") val ui: UiView? = null)
