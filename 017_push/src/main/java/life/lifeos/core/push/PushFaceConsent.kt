package life.lifeos.core.push

import life.lifeos.core.contracts.PushDecryptedPayload
import life.lifeos.core.contracts.PushReason

/**
 * The consent room a push points at: the consent [id] and, when known, the [requester].
 */
data class PushFaceConsent(val id: String, val requester: String?) {
    companion object {
        fun of(payload: PushDecryptedPayload): PushFaceConsent? = of(payload.reason, payload.faceConsentId, payload.roomId, payload.author)

        /**
         * @param reason     The push reason; only [PushReason.FaceConsent] is a consent room.
         * @param id         The `face_consent_id` from the envelope.
         * @param roomId     The push's room id — `face-consent-{id}`.
         * @param requester  The one asking.
         */
        fun of(
            reason: PushReason,
            id: String?,
            roomId: String,
            requester: String?,
        ): PushFaceConsent? {
            // Other reasons yield null even when the room id carries the consent prefix.
            if (reason != PushReason.FaceConsent) return null
            val fromRoom = roomId.takeIf { it.startsWith("face-consent-") }?.removePrefix("face-consent-")
            // The envelope id wins, then the room suffix; empty counts as absent. Null id with
            // "face-consent-42" gives "42", while "face-consent-" gives null.
            val resolved = id?.takeIf { it.isNotEmpty() } ?: fromRoom?.takeIf { it.isNotEmpty() } ?: return null
            // An empty requester is stored as null.
            return PushFaceConsent(
                id = resolved,
                requester = requester?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
