/*
 * Serializable payload choosing message and artifact ids to export under one client request id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either id list may be omitted and then decodes to null.
 */
@Serializable
data class CreateTelegramSavedExport(
    @SerialName("artifactIds")
    val artifactIds: List<String>? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("messageIds")
    val messageIds: List<String>? = null,
)
