package life.lifeos.core.push

import java.net.URI
import java.net.URISyntaxException
import java.time.Instant
import java.time.format.DateTimeParseException
import life.lifeos.core.contracts.GroupInviteLinkPreviewRoomKind
import life.lifeos.core.contracts.PushDecryptedPayload
import life.lifeos.core.contracts.PushDecryptedPayloadChat
import life.lifeos.core.contracts.PushDecryptedPayloadSilent
import life.lifeos.core.contracts.PushReason
import life.lifeos.core.push.actions.PushActionCredential

/**
 * Null, non-numbers, zero and negatives all give null: "7" gives 7, "0" and "-3" give null.
 */
internal fun String?.topicOf(): Long? = this?.toLongOrNull()?.takeIf { it > 0 }

internal fun String.instantOrNull(): Instant? =
    try {
        Instant.parse(this)
    } catch (_: DateTimeParseException) {
        null
    }

internal fun String.uriOrNull(): URI? =
    try {
        URI(this)
    } catch (_: URISyntaxException) {
        null
    }

/**
 * A push notification, built either from the delivered string-to-string data map ([parse])
 * or from an already-decrypted [PushDecryptedPayload] ([of]).
 *
 * [parse] refuses a payload that omits any of [requiredFields] (an absent key or an empty
 * string) with [Refusal.Missing] for the first missing field, in declaration order, and only
 * then maps the fields.
 */
data class PushMessage(
    val roomId: String,
    val reason: PushReason,
    val silent: Boolean,
    val title: String,
    val body: String,
    val collapseId: String,
    val imageUrl: URI?,
    val author: String?,
    val chat: PushChat?,
    val messageId: String? = null,
    val authorId: String? = null,
    val sentAt: Instant? = null,
    val previewVisible: Boolean = true,
    val actionCredential: PushActionCredential? = null,
    /** Account that owns this notification. */
    val accountId: String? = null,
    /** Whether the payload marks a video call. */
    val video: Boolean = false,
    /** Call identifier, absent off the call surface. */
    val callId: String? = null,
    /** Invitation carried by the payload. */
    val invitation: PushInvitation? = null,
    /** Pending face-consent request, if any. */
    val faceConsent: PushFaceConsent? = null,
    /** Topic of the notification, if any. */
    val topicId: Long? = null,
) {
    /** Which required key was absent when [parse] refused. */
    sealed class Refusal : Exception() {
        /** A required push field was omitted from the delivered payload. */
        data class Missing(val field: String) : Refusal()
    }

    /**
     * The order of this list decides which field a refusal names when several are missing.
     */
    companion object {
        /** Required (non-optional) fields, checked in this order. */
        val requiredFields = listOf(
            "roomId",
            "reason",
            "silent",
            "title",
            "body",
            "collapseId",
        )

        /**
         * Parse the delivered data map. Fails fast on an omitted or empty required field
         * with [Refusal.Missing] rather than inventing a default; `silent` and `video` are
         * true only for `"1"`.
         */
        fun parse(data: Map<String, String>): Result<PushMessage> {
            // Every required field is checked before any is read, so the text() calls below never
            // see an empty required value.
            for (field in requiredFields) {
                // An absent key and an empty string are refused alike, and only the first gap is
                // reported: a map lacking both "title" and "body" fails with Missing("title").
                if (data[field].isNullOrEmpty()) {
                    return Result.failure(Refusal.Missing(field))
                }
            }
            val reason = PushReason.of(data.text("reason"))
            // The invitation kind is parsed only when "invitationKind" is present and non-empty.
            val invitation = PushInvitation.of(
                reason = reason,
                id = data.optional("invitationId"),
                kind = data.optional("invitationKind")?.let(GroupInviteLinkPreviewRoomKind::of),
                roomTitle = data.optional("roomTitle"),
            )
            // The data map has no keys for messageId, authorId, sentAt, callId, previewVisible or
            // actionCredential, so a parsed message keeps their defaults (null, with
            // previewVisible true). The face-consent request reuses roomId as its conversation and
            // author as its requester.
            return Result.success(
                PushMessage(
                    roomId = data.text("roomId"),
                    reason = reason,
                    silent = data.text("silent") == "1",
                    title = data.text("title"),
                    body = data.text("body"),
                    collapseId = data.text("collapseId"),
                    imageUrl = data.optional("imageUrl")?.uriOrNull(),
                    author = data.optional("author"),
                    chat = data.optional("chat")?.let(PushChat::of),
                    accountId = data.optional("accountId"),
                    video = data.text("video") == "1",
                    invitation = invitation,
                    faceConsent = PushFaceConsent.of(
                        reason = reason,
                        id = data.optional("faceConsentId"),
                        roomId = data.text("roomId"),
                        requester = data.optional("author"),
                    ),
                    topicId = data.optional("topicId").topicOf(),
                ),
            )
        }

        /**
         * Build a message from an already-decrypted [PushDecryptedPayload]. Empty optional
         * strings are treated as absent.
         */
        fun of(payload: PushDecryptedPayload): PushMessage {
            val roomId = payload.roomId
            val reason = payload.reason
            val silent = payload.silent == PushDecryptedPayloadSilent.V1
            val title = payload.title
            val body = payload.body
            val collapseId = payload.collapseId
            // Prefer the author's image; the payload image is used only outside group chats.
            val imageUrl = payload.authorImageUrl
                ?: if (payload.chat != PushDecryptedPayloadChat.Group) payload.imageUrl else null
            val imageUri = imageUrl?.uriOrNull()
            val chat = payload.chat?.let { PushChat.of(it.raw) }
            // The flags differ: silent and video are true only for V1, while previewVisible is
            // false only for V0, so an absent preview flag still shows the preview.
            return PushMessage(
                roomId = roomId,
                reason = reason,
                silent = silent,
                title = title,
                body = body,
                collapseId = collapseId,
                imageUrl = imageUri,
                author = payload.author?.takeIf { it.isNotEmpty() },
                chat = chat,
                messageId = payload.messageId?.takeIf(String::isNotEmpty),
                authorId = payload.authorId?.takeIf(String::isNotEmpty),
                sentAt = payload.occurredAt?.instantOrNull(),
                previewVisible = payload.previewVisible != PushDecryptedPayloadSilent.V0,
                actionCredential = payload.actionCredential?.let(PushActionCredential::of),
                accountId = payload.accountId?.takeIf(String::isNotEmpty),
                video = payload.video == PushDecryptedPayloadSilent.V1,
                callId = payload.callId?.takeIf(String::isNotEmpty),
                invitation = PushInvitation.of(payload),
                faceConsent = PushFaceConsent.of(payload),
                topicId = payload.topicId.topicOf(),
            )
        }

        /**
         * Returns "" for an absent key. Required fields are already known to be non-empty here;
         * for "video", a missing key gives "" and so false.
         */
        private fun Map<String, String>.text(key: String): String = get(key).orEmpty()

        /**
         * Turns empty strings into null, so optional fields are either absent or non-empty.
         */
        private fun Map<String, String>.optional(key: String): String? = get(key)?.takeIf { it.isNotEmpty() }
    }
}
