/*
 * Serializable payload carrying an optional client request id and two expected revision numbers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding may omit clientRequestId because it defaults to null, but both revisions are required.
 */
@Serializable
data class RemoveRepositoryWebhook(
    @SerialName("clientRequestId")
    val clientRequestId: String? = null,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
    @SerialName("expectedWebhookRevision")
    val expectedWebhookRevision: Long
)
