/*
 * Defines a JSON-serializable request payload keyed by a client request id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes each JSON key, so renaming a property leaves the wire format unchanged.
 */
@Serializable
data class TransferRepositoryPublication(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
    @SerialName("newAccountId")
    val newAccountId: String,
    @SerialName("trustChanged")
    val trustChanged: Boolean,
)
