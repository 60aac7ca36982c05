/*
 * Defines the serialized shape of one dialog entry: flags, unread counters, title and peer, with
 * kind and source encoded by their own serializers and JSON keys matching the SerialName strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * lastMessage, photo and username carry EncodeDefault, so they are written even when null, while
 * forum, mutedUntil and saved are dropped at their null defaults unless the format encodes
 * defaults; fields without defaults must be present when decoding.
 */
@Serializable
data class TelegramDialog(
  @SerialName("archived")
  val archived: Boolean,
  @SerialName("canSend")
  val canSend: Boolean,
  @SerialName("forum")
  val forum: Boolean? = null,
  @SerialName("kind")
  @Serializable(with = TelegramPeerKindSerializer::class)
  val kind: TelegramPeerKind,
  @SerialName("lastMessage")
  @EncodeDefault
  val lastMessage: TelegramMessagePreview? = null,
  @SerialName("markedUnread")
  val markedUnread: Boolean,
  @SerialName("muted")
  val muted: Boolean,
  @SerialName("mutedUntil")
  val mutedUntil: String? = null,
  @SerialName("peer")
  val peer: String,
  @SerialName("photo")
  @EncodeDefault
  val photo: TelegramMediaRef? = null,
  @SerialName("pinned")
  val pinned: Boolean,
  @SerialName("saved")
  val saved: Boolean? = null,
  @SerialName("source")
  @Serializable(with = TelegramDialogSourceSerializer::class)
  val source: TelegramDialogSource,
  @SerialName("title")
  val title: String,
  @SerialName("unreadCount")
  val unreadCount: Long,
  @SerialName("unreadMentions")
  val unreadMentions: Long,
  @SerialName("unreadReactions")
  val unreadReactions: Long,
  @SerialName("username")
  @EncodeDefault
  val username: String? = null,
)
