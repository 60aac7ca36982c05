/*
 * Holds the fields of a push payload as a kotlinx.serialization data class, so it can be decoded
 * from or encoded to a serialized form such as JSON, with nested values typed by other
 * serializable classes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Six properties (body, collapseId, reason, roomId, silent, title) have no default, so decoding
 * fails when any of them is missing; every other property is nullable and becomes null when
 * absent.
 */
@Serializable
data class PushDecryptedPayload(
  val accountId: String? = null,
  val actionCredential: String? = null,
  val author: String? = null,
  val authorId: String? = null,
  val authorImageUrl: String? = null,
  val body: String,
  val callId: String? = null,
  val chat: PushDecryptedPayloadChat? = null,
  val collapseId: String,
  val faceConsentId: String? = null,
  val imageUrl: String? = null,
  val invitationId: String? = null,
  val invitationKind: GroupInviteLinkPreviewRoomKind? = null,
  val messageId: String? = null,
  val occurredAt: String? = null,
  val previewVisible: PushDecryptedPayloadSilent? = null,
  val reason: PushReason,
  val roomId: String,
  val roomTitle: String? = null,
  val selfImageUrl: String? = null,
  val silent: PushDecryptedPayloadSilent,
  val threadRootId: String? = null,
  val title: String,
  val topicId: String? = null,
  val video: PushDecryptedPayloadSilent? = null,
)
