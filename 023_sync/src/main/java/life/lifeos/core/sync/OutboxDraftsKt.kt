@file:JvmName("OutboxDraftsKt")

package life.lifeos.core.sync

/**
 * Whether a stored refusal says this message chased an expired draft and can be
 * sent again without the invalid part.
 */
val OutgoingMessage.resendsWithoutExpiredDrafts: Boolean
    get() =
        state == OutgoingMessage.State.Refused(OutboxDrafts.EXPIRED_CODE) &&
            (request.text.isNotBlank() || !request.attachmentIds.isNullOrEmpty())
