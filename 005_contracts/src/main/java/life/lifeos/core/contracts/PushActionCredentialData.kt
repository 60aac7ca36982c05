/*
 * Holds the room, session, message and registration identifiers plus issue and expiry times for a
 * push action credential, as kotlinx.serialization data.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class PushActionCredentialData(
    val expiresAt: String,
    val issuedAt: String,
    val messageId: String,
    val registrationId: String,
    val replyRequestId: String,
    val roomId: String,
    val sessionId: String,
    val threadRootId: String? = null,
    @EncodeDefault val version: Long = 1,
)
