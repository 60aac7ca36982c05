/*
 * Serializable payload of a client request id and an optional upload id; @EncodeDefault writes
 * uploadId out even when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class SetTelegramChatPhoto(
    val clientRequestId: String,
    @EncodeDefault
    val uploadId: String? = null,
)
